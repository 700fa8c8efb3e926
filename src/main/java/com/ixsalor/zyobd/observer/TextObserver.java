/*
 * Subscribes to one device id on the subject and logs each notification it receives, whether JSON
 * or text.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.net.DebugLog;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;

import org.json.JSONObject;

public class TextObserver implements Observer {
    private final static String TAG = TextObserver.class.getName();
    private Subject subject;

    public TextObserver(final Subject subject) {
        this.subject = subject;
        this.subject.registerObserver("62599328", this);
    }

    @Override
    public void update(JSONObject e) {
        // Unlike concatenating e directly, calling toString throws NullPointerException when a
        // null JSON object is delivered.
        DebugLog.log(TAG, "json:"+e.toString());
    }

    @Override
    public void update(String msg) {
        DebugLog.log(TAG, "str:"+msg);
    }
}
