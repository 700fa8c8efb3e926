/*
 * Fires a TimeoutTask every 60 seconds, the first after 60 seconds, and each tick reaches
 * TimeoutHandler. That handler uses the shared count and enabled fields to report 8 for ticks one
 * to eight and 9 on the ninth, then stops counting.
 */
package com.ixsalor.zyobd.timer;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.ixsalor.zyobd.listener.IntValueListener;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public final class TimeoutTimer {
    private TimerTask timeoutTask;
    IntValueListener listener;
    private final Timer timer = new Timer();
    boolean enabled = true;
    int count = 0;

    Handler handler = new TimeoutHandler(this);

    public TimeoutTimer(IntValueListener listener) {
        this.listener = listener;
        timeoutTask = new TimeoutTask(this);
        timer.schedule(timeoutTask, 60000, 60000);

    }
    /**
     * 停用超时计数
     */
    public final void disable(){
        // Clearing enabled also makes the handler ignore any tick message already queued.
        enabled = false;
        timer.cancel();
    }

}
