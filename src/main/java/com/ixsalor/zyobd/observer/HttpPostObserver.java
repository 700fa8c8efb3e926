/*
 * Sends notifications from the subject's own-observer channel to an HTTP service.
 * notifyOwnObserver splits each call into a JSON post and a text post. post asks ApiConfig for the
 * URL and headers, then sends the body through HttpClientHolder, and PostResponseHandler logs the
 * outcome.
 */
package com.ixsalor.zyobd.observer;

import android.content.Context;

import com.ixsalor.zyobd.net.ApiConfig;
import com.ixsalor.zyobd.net.DebugLog;
import com.ixsalor.zyobd.net.HttpClientHolder;
import com.ixsalor.zyobd.port.OwnObserver;
import com.ixsalor.zyobd.port.Subject;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Post 服务推送
 *
 */
public class HttpPostObserver implements OwnObserver {
    public final static String TAG = HttpPostObserver.class.getName();
    private Subject subject;
    private Context context;

    public HttpPostObserver(final Subject subject, final Context context) {
        this.subject = subject;
        // Uses registerOwnObserver rather than registerObserver, so delivery goes through
        // notifyOwnObserver with an event id.
        this.subject.registerOwnObserver("0000000000", this);
        this.context = context;
    }

    @Override
    public void update(JSONObject e) {
        DebugLog.log(TAG, "json:"+e);
    }

    @Override
    public void update(String msg) {
        DebugLog.log(TAG, "str:"+msg);
    }

    @Override
    public final void notifyOwnObserver(String event, JSONObject e, String msg) {
        // A non-null JSON object and a non-empty string in one call produce two POSTs, JSON first;
        // if the first throws, the catch skips the second.
        try {
            // POST
            if(e != null) { post(event, e.toString()); }
            // POST
            if(!"".equals(msg) && msg != null) { post(event, msg); }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    private void post(String event, String msg) throws UnsupportedEncodingException {
        // A true result from ApiConfig.setAtParam ends the call without any request.
        if(ApiConfig.setAtParam(event, msg)) return;
        // An empty endpoint string for this event means nothing is sent.
        if("".equals(ApiConfig.getEndpoint(event))) { return; }
        String url = ApiConfig.baseUrl + ApiConfig.getEndpoint(event);
        // StringEntity encodes the body as UTF-8; its checked UnsupportedEncodingException
        // propagates to notifyOwnObserver.
        StringEntity entity = new StringEntity(msg, "UTF-8");
        HttpClientHolder.request(context, url,
                ApiConfig.toHeaders(ApiConfig.headers), entity, "Application/json", new PostResponseHandler(this));
    }

}
