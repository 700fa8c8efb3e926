/*
 * Holds shared static HTTP settings: the base URL, a header map that starts with a JSON content
 * type, and helpers that map type names to an endpoint or header.
 */
package com.ixsalor.zyobd.net;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Http客户端配置
 * 
 */
public final class ApiConfig {
	public static String baseUrl = "http://203.0.113.10:9887/";

	public static Map headers = new HashMap<String, String>();
	static {
		headers.put("content-type", "Application/json");
	}

	public static String getEndpoint(String type) {
		// Matching is by the string's hashCode; any other type returns "".
		switch (type.hashCode()) {
		case 1940504232:
			return "OBD/RealTimeData";
		}
		return "";
	}

	public static boolean setAtParam(String type, String param) {
		// Recognised types store param as a header of the same name in the shared map, replacing
		// an earlier value; others return false.
		switch (type.hashCode()) {
		case 65155: // ATV
			headers.put("ATV", param);
			return true;
		case 1940722529: // ATINFO
			headers.put("ATINFO", param);
			return true;
		case 62603956: // ATINL
			headers.put("ATINL", param);
			return true;
		case 2019327: // ATDP
			headers.put("ATDP", param);
			return true;
		}
		return false;
	}

	public static Header[] toHeaders(Map headers) {
		// Headers appear in the map's iteration order.
		Header[] rtHeaders = new BasicHeader[headers.size()];
		int i = 0;
		for (String key : (Set<String>) headers.keySet())
			rtHeaders[i++] = new BasicHeader(key, (String) headers.get(key));

		return rtHeaders;
	}
}
