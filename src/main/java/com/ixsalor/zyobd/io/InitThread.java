/*
 * Sends each init command, looked up by id through native code, to the device in table order on
 * its own thread, then reports INITOK through the callback.
 */
package com.ixsalor.zyobd.io;

import com.ixsalor.zyobd.device.ObdDevice;
import com.ixsalor.zyobd.listener.CallbackListener;
import com.ixsalor.zyobd.net.ObdConstants;

public class InitThread extends Thread {
    private static final String TAG = InitThread.class.getName();

    private ObdDevice commandSender;
    private CallbackListener resultCallback;

    public InitThread(ObdDevice commandSender, CallbackListener resultCallback) {
        this.commandSender = commandSender;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        // Send each init command, pausing between them to give the adapter time to respond
        for (int i = 0; i < ObdConstants.initCommandIds.length; ++i) {
            commandSender.sendCommand(getCommandByIdJNI(ObdConstants.initCommandIds[i]));
            try {
                // Three seconds per command, so four ids take about twelve seconds before the
                // callback fires.
                sleep(3000L);
            } catch (Exception e) {
                // An interruption only prints a trace, and the loop goes on to the next command.
                e.printStackTrace();
            }
        }
        // This runs on the worker thread, not the thread that started it.
        resultCallback.callBack("INITOK");
    }

    private native static String getCommandByIdJNI(int id);
}
