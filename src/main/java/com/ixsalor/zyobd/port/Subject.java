package com.ixsalor.zyobd.port;

import org.json.JSONObject;

/**
 * Observers register under a topic; removal and own-observer notification can also be keyed by an
 * ip string.
 */
public interface Subject {
    void registerObserver(String topic, Observer observer);
    void registerOwnObserver(String topic, Observer observer);

    void removeObserver(Observer observer);
    void removeObserver(String ip);
    void notifyObservers(String topic, JSONObject jsonObject);
    void notifyObservers(String topic, String message);
    void notifyOwnObserver(String topic, JSONObject jsonObject, String ip);
}
