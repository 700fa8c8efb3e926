package com.ixsalor.zyobd.timer;

import android.os.Handler;
import android.os.Message;

final class TimeoutHandler extends Handler {
    final TimeoutTimer owner;

    TimeoutHandler(TimeoutTimer owner) {
        super();
        this.owner = owner;
    }

    /**
     * Counts timer ticks: reports 8 for each of the first eight ticks,
     * then reports 9 once and stops counting.
     *
     * @param msg
     */
    @Override
    public final void handleMessage(Message msg) {
        if (owner.enabled) {
            owner.count += 1;
            if (owner.count < 9) {
                owner.listener.notifyValue(8);

            } else {
                owner.listener.notifyValue(9);
                owner.enabled = false;
            }
        }
    }

}
