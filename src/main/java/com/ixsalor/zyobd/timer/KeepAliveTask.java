/*
 * On each Timer firing, posts a message with what = 1 to the owning KeepAliveTimer's handler, so
 * the tick is handled on that handler's thread.
 */
package com.ixsalor.zyobd.timer;

import android.os.Message;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {
    final KeepAliveTimer owner;

    KeepAliveTask(KeepAliveTimer owner) {
        super();
        this.owner = owner;
    }
    /**
     *
     * Timer Task
     * 设置计时时钟发送消息
     */
    @Override
    public final void run() {
        Message message = new Message();
        message.what = 1;
        owner.handler.sendMessage(message);
    }
}
