/*
 * Callback contract returning a string for a call id, optionally together with string data or a
 * JSON object.
 */
package com.ixsalor.zyobd.listener;

import org.json.JSONObject;

/**
 * 回調監听接口
 */

public interface CallbackListener {
	public String callBack(String callId);
	public String callBackString(String callId, String data);
	public String callBackJson(JSONObject json, String callid);
}
