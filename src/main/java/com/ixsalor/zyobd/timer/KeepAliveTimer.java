package com.ixsalor.zyobd.timer;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.ixsalor.zyobd.listener.IntValueListener;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public final class KeepAliveTimer {
    private TimerTask keepAliveTask;
    IntValueListener listener;
    private final Timer timer = new Timer();
    boolean enabled = true;

    Handler handler = new KeepAliveHandler(this);

    public KeepAliveTimer(IntValueListener listener) {
        this.listener = listener;
        /**
         * TimerThread
         * schedule(TimerTask task, long delay, long period)
         * task - 所要安排的任务
         * delay - 执行任务前的延迟时间，单位是毫秒
         * period - 执行各后续任务之间的时间间隔，单位是毫秒（时间间隔是一定的，只是第一次是有延迟的）
         */
        keepAliveTask = new KeepAliveTask(this);
        timer.schedule(keepAliveTask, 40000, 40000);
    }
    /**
     * param boolean enabled
     * 设置是否停用 Timer 方法
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
