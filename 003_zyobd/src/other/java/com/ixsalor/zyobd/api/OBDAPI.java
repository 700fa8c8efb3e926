/*
 * Links a serial OBD device to the app: initObserver sends a startup command and starts a read
 * thread that is given this object as its listener, and callBack interprets each device reply.
 * callBack matches a reply against the status keywords, reports "IGNITION" or "FLAMEOUT" to the
 * StatusVehicleListener, sends follow-up commands and switches the write thread on or off, and
 * passes data replies to the ObdDataManager. callBackJson and callBackString send results to the
 * keyed observers and then to the own observer. The class is a process-wide singleton, so the
 * device, threads and observer lists are shared by every caller.
 */
package com.ixsalor.zyobd.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalor.zyobd.device.ObdDevice;
import com.ixsalor.zyobd.io.DeviceReadThread;
import com.ixsalor.zyobd.io.WriteThread;
import com.ixsalor.zyobd.listener.CallBackListener;
import com.ixsalor.zyobd.listener.StatusVehicleListener;
import com.ixsalor.zyobd.manage.ObdDataManager;
import com.ixsalor.zyobd.net.ObdConstants;
import com.ixsalor.zyobd.observer.EventObserver;
import com.ixsalor.zyobd.observer.HttpPostObserver;
import com.ixsalor.zyobd.observer.PayloadObserver;
import com.ixsalor.zyobd.observer.ReportObserver;
import com.ixsalor.zyobd.observer.StatusObserver;
import com.ixsalor.zyobd.observer.TextObserver;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.OwnObserver;
import com.ixsalor.zyobd.port.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class OBDAPI implements CallBackListener, Subject{
	private Context context;        

	private ObdDevice device;             // ObdDevice对象
	private DeviceReadThread readThread;  // 读取线程
	private WriteThread writeThread;      // 写入线程

	private HttpPostObserver ignitionObserver;
	private EventObserver settingsObserver;
    private TextObserver deviceObserver;
	private ReportObserver realTimeObserver;
    private PayloadObserver connectionObserver;
    private StatusObserver logObserver;

	private ObdDataManager dataManager;         // 数据解析器
	private StatusVehicleListener statusListener;// 车辆状态接口
    private boolean registered;                  // 观察者是否已注册

	private static OBDAPI instance;	                   // OBDAPI实例
	private static final String TAG = OBDAPI.class.getName();
	private ArrayList observers;                   // observers数组
	private ArrayList ownObservers;                // ownobserver数组
	
	/**
	 * Command strings come only from this native method, looked up by numeric id; loading the
	 * library in the static block must succeed before any id can be resolved.
	 */
	private static native String getCommandByIdJNI(int id);			
	static{
		System.loadLibrary("ixsalor-3G-SDK-1.0.0");
	}

	// 单例模式
	public static synchronized OBDAPI getInstance(Context context, StatusVehicleListener statusListener) {
		// Context and listener are used only on the first call; later calls return the existing
		// instance and ignore both arguments.
		if (instance == null) {
			instance = new OBDAPI(context, statusListener);
		}
		return instance;

	}
	
	private OBDAPI(Context obdcontext,StatusVehicleListener statusListener) {
		this.context = obdcontext;
		this.statusListener=statusListener;
		ownObservers = new ArrayList();
		observers = new ArrayList();
		device = ObdDevice.getInstance();  // 串口设备实例
		dataManager = new ObdDataManager(this);
	}
	
	// 初始化观察者模式
	public void initObserver() {
		ignitionObserver = new HttpPostObserver(this,this.context);  

		connectionObserver = new PayloadObserver(this);
		logObserver = new StatusObserver(this);
		settingsObserver = new EventObserver(this);
		deviceObserver = new TextObserver(this);
		realTimeObserver = new ReportObserver(this);
		// Replaces the ObdDataManager built in the constructor with a new one bound to this
		// object.
		dataManager = new ObdDataManager(this);
		
		// 发送AT指令并注册回调
		String atldCmd = getCommandByIdJNI(1001);
		// The startup command is written before the read thread exists, so the thread starts
		// reading only after the command has gone out.
		device.send(atldCmd);

		// 串口设备监听
		readThread = new DeviceReadThread(device,this);
		readThread.start();	
	}

    // 回调函数
	@Override
	public String callBack(String cmd) {
		// Branches are tried in order and the first keyword found anywhere in the reply wins, with
		// "3G_RDY$OK" tested before the others; each reply containing it creates and starts
		// another WriteThread.
		if(cmd.contains(ObdConstants.statusKeywords[4]))
		{// 3G_RDY OK 启动
			statusListener.callBack("IGNITION");
			writeThread = new WriteThread(this.device);  
			writeThread.start();
		}
		else if (cmd.contains(ObdConstants.statusKeywords[0])) {
			// 3G启动设备联网
			String atdrCmd = getCommandByIdJNI(1002);
			device.send(atdrCmd);

		} else if (cmd.contains(ObdConstants.statusKeywords[2])) {
			//3G初始化完成，不做处理
		} else if (cmd.contains(ObdConstants.statusKeywords[1])) {
			// 3G登录
			statusListener.callBack("IGNITION");
			
			String atvCmd = getCommandByIdJNI(1005);
			device.send(atvCmd);
			
			// setRunning is called on the WriteThread class, not on the writeThread field, so it
			// works even if no thread was created by this object.
			WriteThread.setRunning(true);		
		} else if (cmd.contains(ObdConstants.statusKeywords[3])) {
			// 休眠
			statusListener.callBack("FLAMEOUT");
			String atsCmd = getCommandByIdJNI(1003);
			device.send(atsCmd);
			WriteThread.setRunning(false);

			try {
				// Blocks the thread that called callBack for 5 s between the two commands; if
				// interrupted, the second command is not sent.
				Thread.sleep(5 * 1000);
				String atsleepCmd = getCommandByIdJNI(1006);
				device.send(atsleepCmd);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (cmd.contains(ObdConstants.statusKeywords[5])) {
			// ATDR回复
			if(cmd.startsWith("#")){// 数据处理
				// A reply starting with '#' is parsed whole. Otherwise only the text between the
				// first and second '#' is parsed, e.g. "ATDR#12,34#x" gives "12,34"; a reply with nothing
				// there is skipped.
				dataManager.parse(cmd);
			}else{
				// 取#之后的数据
				String[] parts = cmd.split("\\#");
				if (parts.length > 1) {
					dataManager.parse(parts[1]);
				}
			}
			
		} else if (!TextUtils.isEmpty(cmd)) {
			// 不以;结尾的回复交给数据解析器
			String msg = "";
			// Replies ending with ';' are dropped; msg starts empty, so it equals cmd when parsed.
			if(!cmd.endsWith(";")){
				msg += cmd;
				dataManager.parse(msg);
			}
		}

		// The return value is always the empty string.
		return "";
	}

    // 观察机制
	@Override
	public void registerObserver(String cmd, Observer o) {
		// A map is added only if no existing map already has cmd as its key, so a repeated cmd
		// keeps its first observer.
		if (observers.size() > 0) {
			queryMapElement(observers, cmd);
			if (!registered) {
				setMap(cmd, o);
			}
		} else {
			setMap(cmd, o);
		}
	}

	// 查询数组中是否有cmd对应的观察者
    public void queryMapElement(ArrayList observers2, String cmd) {
            // Walks each one-entry map and leaves the result in the registered field, which
            // registerObserver reads straight after; it ends true only if some key equals cmd.
            for (int i = 0; i < observers.size(); i++) {
                    HashMap hm = (HashMap) observers.get(i);
                    Set set = hm.entrySet();
                    Iterator iterator = set.iterator();
                    String key = null;
                    Entry entry;
                    while (iterator.hasNext()) {
                            entry = (Entry)iterator.next();
                            key=entry.getKey().toString();
                            if(key.equals(cmd)){
                                    registered = true;
                                    // Setting i to the size ends the outer loop once the break
                                    // leaves the inner one.
                                    i = observers.size();
                                    break;
                            }else{
                                    registered = false;
                            }
                    }
            }
    }

    /**
     * Each registration gets its own one-entry HashMap, so the list holds observers in
     * registration order.
     */
    public void setMap(String cmd, Observer observer){
            HashMap map = new HashMap();
            map.put(cmd, observer);
            observers.add(map);
    }

	@Override
	public void removeObserver(Observer o) {
	}

    // 通知观察者机制
	@Override
	public void notifyObservers(String cmd, JSONObject json) {
		Observer observer = null;
        for(int i= 0; i< observers.size(); i++){
                HashMap hm = (HashMap) observers.get(i);
                Set set = hm.entrySet();
                Iterator iterator = set.iterator();
                Entry entry;
                while (iterator.hasNext()) {
                        entry = (Entry)iterator.next();
                        String str = entry.getKey().toString();
                        
                        // Keys are compared with the decimal hashCode of cmd, not with cmd itself,
                        // so an observer is reached only if it was registered under that string;
                        // for cmd "ATV" the key must be "65155". Every matching map is notified.
                        if (str.equals(String.valueOf(cmd.hashCode()))) {
                                observer = (Observer) entry.getValue();
                                observer.update(json);
                        }
                }
        }
	}

    // 通知观察者机制
	@Override
	public void notifyObservers(String cmd, String json) {
		// Same lookup as the JSONObject overload, passing the raw string to update.
		Observer observer = null;
        for(int i= 0; i< observers.size(); i++){
                HashMap hm = (HashMap) observers.get(i);
                Set set = hm.entrySet();
                Iterator iterator = set.iterator();
                Entry entry;
                while (iterator.hasNext()) {
                        entry = (Entry)iterator.next();
                        String str = entry.getKey().toString();
                        
                        if (str.equals(String.valueOf(cmd.hashCode()))) {
                                observer = (Observer) entry.getValue();
                                observer.update(json);
                        }
                }
        }
	}

    // 通知给上层
	@Override
	public void notifyOwnObserver(String cmd, JSONObject json, String error) {

		// Each own observer gets the same cmd, json and error values.
		for (int i = 0; i < ownObservers.size(); i++) {
			OwnObserver ownObserver = (OwnObserver) ownObservers.get(i);
			ownObserver.notifyOwnObserver(cmd, json, error);
		}
	}

	@Override
	public void registerOwnObserver(String cmd, Observer observer) {
		 // Only the first registration is kept; any later call is ignored once the list holds an
		 // entry.
		 if (ownObservers.size() == 0) {
			 ownObservers.add(observer);
		 }
	}


	@Override
	public String callBackJson(JSONObject jsonObject, String cmd) {
		// Keyed observers are notified first, then the own observer with a null error.
		notifyObservers(cmd, jsonObject);
		notifyOwnObserver(cmd, jsonObject, null);
		return null;
	}

	@Override
	public String callBackString(String str, String cmd) {
		// The string reaches keyed observers as their payload, but reaches the own observer in the
		// error position with json null.
		notifyObservers(cmd, str);
		notifyOwnObserver(cmd, null, str);
		return null;
	}

}
