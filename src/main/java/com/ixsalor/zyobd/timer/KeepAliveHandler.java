package com.ixsalor.zyobd.timer;

import android.os.Handler;
import android.os.Message;

final class KeepAliveHandler extends Handler {
    final KeepAliveTimer owner;

    KeepAliveHandler(KeepAliveTimer owner) {
        super();
        this.owner = owner;
    }

    /**
     * Hands each tick's message code to the listener while the timer is enabled.
     *
     * @param msg
     */
    @Override
    public final void handleMessage(Message msg) {
        if (owner.enabled) {
            owner.listener.notifyValue(msg.what);
        }
    }

}
