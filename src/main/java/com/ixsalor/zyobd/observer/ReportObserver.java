/*
 * Subscribes to one fixed device id on a subject and records each JSON or text notification in
 * DebugLog.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.net.DebugLog;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;

import org.json.JSONObject;

public class ReportObserver implements Observer {
    private final static String TAG = ReportObserver.class.getName();
    private Subject subject;

    public ReportObserver(final Subject subject) {
        this.subject = subject;
        // Registration in the constructor means construction alone activates the subscription; a
        // null subject throws NullPointerException.
        this.subject.registerObserver("65155", this);
    }

    @Override
    public void update(JSONObject e) {
        DebugLog.log(TAG, "json:"+e);
    }

    @Override
    public void update(String msg) {
        DebugLog.log(TAG, "str:"+msg);
    }
}
