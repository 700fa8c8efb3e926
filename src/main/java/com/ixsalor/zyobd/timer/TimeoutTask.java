/*
 * Posts a what = 1 message to the owning TimeoutTimer's handler on each Timer firing; the handler,
 * not this Timer thread, does the counting.
 */
package com.ixsalor.zyobd.timer;

import android.os.Message;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    final TimeoutTimer owner;

    TimeoutTask(TimeoutTimer owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        Message message = new Message();
        message.what = 1;
        owner.handler.sendMessage(message);
    }
}
