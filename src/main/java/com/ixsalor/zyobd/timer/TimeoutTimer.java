package com.ixsalor.zyobd.timer;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.ixsalor.zyobd.listener.IntValueListener;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public final class TimeoutTimer {
    private TimerTask timeoutBT;
    IntValueListener listener;
    private final Timer BT = new Timer();
    boolean enabled = true;
    int count = 0;

    Handler handler = new TimeoutHandler(this);

    public TimeoutTimer(IntValueListener l) {
        listener = l;
        timeoutBT = new TimeoutTask(this);
        BT.schedule(timeoutBT, 60000, 60000);

    }
    /**
     * 停用超时计数
     */
    public final void disable(){
        enabled = false;
        BT.cancel();
    }

}
