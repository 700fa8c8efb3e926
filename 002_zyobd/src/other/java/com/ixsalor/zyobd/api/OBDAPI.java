/*
 * Wires one serial device to a reader and a writer thread, turns incoming device text into vehicle
 * status events and writer states, and passes parsed results on to observers kept per request. A
 * caller gets the instance and calls initObserver, which starts both threads and sends the first
 * command. ReadThread then hands text to callBack. Text that matches no token goes to
 * ObdDataManager, which reports back through callBackJson or callBackString, and those look up the
 * observers in observerMaps.
 */
package com.ixsalor.zyobd.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalor.zyobd.db.DatabaseConfig;
import com.ixsalor.zyobd.log.FileLogger;
import com.ixsalor.zyobd.util.Constants;
import com.ixsalor.zyobd.device.ObdDevice;
import com.ixsalor.zyobd.io.ReadThread;
import com.ixsalor.zyobd.io.WriteThread;
import com.ixsalor.zyobd.listener.DataCallback;
import com.ixsalor.zyobd.listener.StatusVehicleListener;
import com.ixsalor.zyobd.manage.ObdDataManager;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OBDAPI implements DataCallback, Subject{

	private static native String getCommandByIdJNI(int id);
	
	private static final String tag = OBDAPI.class.getName();

	private static OBDAPI instance = null;

	public static FileLogger logger = null;
	
	static{
		// Loads the native library when the class initializes, before either native method can
		// run; if the library is absent, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("ixsalor-3G-SDK-1.0.0");
	}
	
	private ObdDevice device = null;

	private ReadThread readThread = null;

	private WriteThread writeThread = null;
	
	private ObdDataManager dataManager = null;

	private SQLiteDatabase database = null;

	private DatabaseConfig dbConfig = null;

	private Context context = null;
	
	private ArrayList ownObservers = null;
	
	private ArrayList observerMaps = null;
	
	private boolean found ;
	
	/**
	 * The context and listener are used only on the first call; later calls return the same
	 * instance and ignore their arguments.
	 */
	public static synchronized OBDAPI getInstance(Context context, StatusVehicleListener listener) {
		if (instance == null)
			instance = new OBDAPI(context, listener);
		return instance;
	}

	private StatusVehicleListener vehicleListener = null;

	private OBDAPI(Context context, StatusVehicleListener listener) {
		this.context = context;
		// open can return null when there is no external storage, but write is static, so the
		// logger.write calls in this class still run as static calls and do not throw.
		logger = FileLogger.open();
		vehicleListener = listener;
		ownObservers =  new ArrayList();
		observerMaps = new ArrayList();
		device = ObdDevice.getInstance();
		DatabaseConfig.init(this.context);
	}

	
	/**
	 * Must run before callBack or launRDO, since it creates writeThread and dataManager, which
	 * those use. The writer is started before the reader, so writeThread already exists when the
	 * reader first hands text to callBack.
	 */
	public void initObserver(){
		dataManager = new ObdDataManager(this, database, dbConfig);
		logger.write("start obdapi init()");

		writeThread = new WriteThread(device);
		writeThread.start();

		readThread = new ReadThread(device,this);
		readThread.start();
		logger.write("init write 3G_READY01");
		device.send(getCommandByIdJNI(1001));
		logger.write("init write 3G_READY02");
	}

	/**
	 * Tokens are tested in this order and only the first match acts. Text holding both "3G_STAT"
	 * and "POWERON" sets state 3, not 4, and "3G_READY$POWER_OFF_ON" is already caught by
	 * readyTokens[1]. Text that matches no token and has no "DEBUG" is parsed as vehicle data.
	 */
	@Override
	public String callBack(String dataString) {
		// 3G initialized
		if (dataString.contains(Constants.statusTokens[4])) {
			vehicleListener.callBack("IGNITION");
			WriteThread.enableWriting();
		}
		else if (dataString.contains(Constants.statusTokens[0])) {
			writeThread.setState(3);
		}
		// 3G powered
		else if (dataString.contains(Constants.statusTokens[1])) {
			vehicleListener.callBack("IGNITION");
			writeThread.setState(4);
		}
		// 3G flameout
		else if (dataString.contains(Constants.statusTokens[3])) {
			vehicleListener.callBack("FLAMEOUT");
			writeThread.setState(5);
		}
		else if (dataString.contains(Constants.readyTokens[0])) {
			writeThread.setState(7);
		} else if (dataString.contains(Constants.readyTokens[1])) {
			WriteThread.enableWriting();
			writeThread.setState(1);
		} else if (dataString.contains(Constants.readyTokens[2])) {
			WriteThread.enableWriting();
			writeThread.setState(1);
		} else if (dataString.contains(Constants.readyTokens[3])) {
			WriteThread.enableWriting();
			writeThread.setState(1);
		} else if (dataString.contains(Constants.readyTokens[4])) {
			WriteThread.enableWriting();
			writeThread.setState(1);
		} else if (dataString.contains("DEBUG")) {
			// debug output is ignored
		} else {
			
			dataManager.parseResponse(dataString);
		}
		return "";
	}
	
	/**
	 * Keeps the first observer registered under a reqId and ignores later ones with the same
	 * reqId. Each element of observerMaps is a map holding one entry, reqId to observer.
	 */
	@Override
	public synchronized void registerObserver(String reqId, Observer isActiv) {
		
		if(observerMaps.size() > 0){
			queryMapElement(observerMaps,reqId);
			if(!found){
				setMap(reqId, isActiv);
			}
		}else{
			setMap(reqId, isActiv);
		}
	}

	 /**
	  * Scans observerMaps and compares each map's single key with order; on a match it sets found
	  * and ends the loop by moving i to the end, otherwise found ends false.
	  */
	 public void queryMapElement(ArrayList list,String order){
		 for (int i=0;i<observerMaps.size();i++){
			 HashMap m = (HashMap) observerMaps.get(i);
			 Map.Entry<String,?> entry = (Map.Entry<String, ?>) m.entrySet().iterator().next();
			 if(entry.getKey().toString().equals(order)){
				 found = true;
				 // stop searching
				 i = observerMaps.size();
			 }else{
				 found = false;
			 }
		}
	 }
	 
	 public void setMap(String reqId, Observer isActiv){
		 HashMap map = new HashMap();
		 map.put(reqId, isActiv);
		 observerMaps.add(map);
	 }
	 
	/**
	 * The tag is not used; once one observer is held, further ones are dropped.
	 */
	@Override
	public void registerOwnObserver(String tag, Observer observer) {

		if(ownObservers.size() == 0){
			// only the first own observer is kept
            ownObservers.add(observer);
		}
	}

	@Override
	public synchronized void removeObserver(String reqId) {
		for (int i=0;i<observerMaps.size();i++){
			 HashMap m = (HashMap) observerMaps.get(i);
			 Map.Entry<String,?>  entry = (Map.Entry<String, ?>) m.entrySet().iterator().next();
			 if(entry.getKey().toString().equals(reqId)){
				 observerMaps.remove(i);
		 }
	  }
	}

	@Override
	public void removeObserver(Observer observer) {
	}
	
	
	/**
	 * Keys are compared with the decimal hash code of reqId, so an observer is reached only if it
	 * was registered under that text: for "abc" the hash is 96354, so the key must be "96354".
	 * Every matching observer gets update.
	 */
	@Override
	public synchronized void notifyObservers(String reqId, JSONObject jsoun) {
		for (int i=0;i<observerMaps.size();i++){
			 HashMap m = (HashMap) observerMaps.get(i);
			 Map.Entry<String,?> entry = (Map.Entry<String, ?>) m.entrySet().iterator().next();
			 if(entry.getKey().toString().equals(String.valueOf(reqId.hashCode()))){
                  Observer obs = (Observer) entry.getValue();
                  obs.update(jsoun);
			 }
		}
	}
	
	@Override
	public synchronized void notifyObservers(String reqId, String jsoun) {
		for (int i=0;i<observerMaps.size();i++){
			 HashMap m = (HashMap) observerMaps.get(i);
			 Map.Entry<String,?> entry = (Map.Entry<String, ?>) m.entrySet().iterator().next();
			 if(entry.getKey().toString().equals(String.valueOf(reqId.hashCode()))){
                  Observer obs = (Observer) entry.getValue();
                  obs.update(jsoun);
			 }
		}
	}
	
	@Override
	public void notifyOwnObserver(String tag, JSONObject jsoun, String reqId) {
		for (int i=0;i<ownObservers.size();i++){
		 ownObservers.get(i);
		}
	}

	/**
	 * aType acts as the reqId whose hash selects the observers; the method returns null.
	 */
	@Override
	public String callBackJson(JSONObject msg, String aType) {
		notifyObservers(aType, msg);
		return null;
	}
	
	@Override
	public String callBackString(String msg, String aType) {
		notifyObservers(aType, msg);
		return null;
	}
    
	/**
	 * Asks the writer thread for one poll; writeThread is set only by initObserver.
	 */
	public void launRDO(){
		writeThread.pollOnce();
	}
 }
