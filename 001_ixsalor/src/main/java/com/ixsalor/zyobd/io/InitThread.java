package com.ixsalor.zyobd.io;

import com.ixsalor.zyobd.callback.ResultCallback;
import com.ixsalor.zyobd.constants.CommandIds;
import com.ixsalor.zyobd.sender.ObdCommandSender;

public class InitThread extends Thread {
    private static final String TAG = InitThread.class.getName();

    private ObdCommandSender commandSender;
    private ResultCallback resultCallback;

    public InitThread(ObdCommandSender commandSender, ResultCallback resultCallback) {
        this.commandSender = commandSender;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        // Send each init command, pausing between them to give the adapter time to respond
        for (int i = 0; i < CommandIds.initCommandIds.length; ++i) {
            // The command text comes from native code, looked up by id.
            commandSender.sendCommand(getCommandByIdJNI(CommandIds.initCommandIds[i]));
            try {
                // Total init time is 3 seconds per id, so five ids take 15 seconds.
                sleep(3000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent only after every init command has gone out and its pause has passed; no adapter
        // reply is checked.
        resultCallback.callBack("INITOK");
    }

    private native static String getCommandByIdJNI(int id);
}
