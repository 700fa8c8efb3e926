/*
 * Wraps one serial port, whose path comes from native code, as a singleton with a writer that
 * sends one command line per call and a reader that returns whatever text is available in one
 * read.
 */
package com.ixsalor.zyobd.device;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ObdDevice {
	private static native String getSerialPort(int id);
	private static ObdDevice instance;
	private FileReader reader;
	private FileWriter writer;
	private ObdDevice(){
		// If opening either stream throws, the exception is swallowed and the fields stay null, so
		// send does nothing and receive returns null.
		File tty = new File(getSerialPort(1001));
		try{
			 writer = new FileWriter(tty);
			 reader = new FileReader(tty);
		}catch(Exception e){
			// 串口打开失败时保持未打开状态
		}
	}
	
	public static synchronized ObdDevice getInstance(){
		if (instance == null){
			instance = new ObdDevice();
		}
		return instance;
	}
	
	public final void send(String commandId){
		
		if(this.reader!=null && this.writer!=null){
			try {
				// The command is trimmed and then given CRLF, so " x " is written as "x\r\n", and
				// flushed at once.
				String cmd = commandId.trim() + "\r\n";
				this.writer.write(cmd);
				this.writer.flush();
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
	}
	
	public final String receive(){
		if(this.reader!=null && this.writer!=null) {
			String msgResult = "";
			try{
				int len = 0;
				char[] res = new char[1020];
				// One read of at most 1020 chars; "" when nothing was read or the read failed.
				if((len = this.reader.read(res))>0){
					msgResult = new String(res, 0, len);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return msgResult;
		}
		return null;
	}
}
