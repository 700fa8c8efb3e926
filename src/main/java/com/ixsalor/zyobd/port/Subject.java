package com.ixsalor.zyobd.port;

import org.json.JSONObject;

/**
 * Observers register under a topic, and removal takes that topic too; own-observer notification
 * carries a JSON object and a message.
 */
public interface Subject {
    void registerObserver(String topic, Observer observer);
    void registerOwnObserver(String topic, Observer observer);

    void removeObserver(Observer observer);
    void removeObserver(String topic);
    void notifyObservers(String topic, JSONObject jsonObject);
    void notifyObservers(String topic, String message);
    void notifyOwnObserver(String topic, JSONObject jsonObject, String message);
}
