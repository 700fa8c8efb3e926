/*
 * Callback contract through which a subject delivers a device notification, either as a JSON
 * object or as a plain string.
 */
package com.ixsalor.zyobd.port;

import org.json.JSONObject;

public interface Observer {
    public void update(JSONObject json);
    public void update(String msg);
}
