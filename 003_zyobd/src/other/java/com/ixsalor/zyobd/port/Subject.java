/*
 * Publisher contract with two channels: plain observers subscribe and are notified by device id,
 * while own observers use an event id and receive JSON and text together.
 */
package com.ixsalor.zyobd.port;

import org.json.JSONObject;

public interface Subject {
    public void registerObserver(String deviceId, Observer o);
    public void registerOwnObserver(String eventId, Observer o);
    public void removeObserver(Observer o);
    public void notifyObservers(String deviceId, JSONObject json);
    public void notifyObservers(String deviceId, String msg);
    public void notifyOwnObserver(String eventId, JSONObject json, String msg);
}
