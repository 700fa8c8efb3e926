/*
 * Extends Observer with a single callback carrying an event id, an optional JSON object and an
 * optional message together.
 */
package com.ixsalor.zyobd.port;

import org.json.JSONObject;

public interface OwnObserver extends Observer {
    public void notifyOwnObserver(String eventId, JSONObject json, String msg);
}
