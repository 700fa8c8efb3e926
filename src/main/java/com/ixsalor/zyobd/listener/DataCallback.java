/*
 * Receives parsed results as text, or as JSON or text tagged with a key.
 */
package com.ixsalor.zyobd.listener;

import org.json.JSONObject;

public interface DataCallback {
	public String callBack(String acc);
    
    String callBackJson(JSONObject json, String key);

    String callBackString(String value, String key);
}
