/*
 * Callback contract that receives updates as either a JSON object or a plain string.
 */
package com.ixsalor.zyobd.port;

import org.json.JSONObject;

public interface Observer {
    public void update(JSONObject jsonObject);
    public void update(String message);
}
