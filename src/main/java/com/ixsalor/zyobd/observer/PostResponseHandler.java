/*
 * Asynchronous response callback for HttpPostObserver's POST requests; it only writes the returned
 * status code to the log under the observer's tag.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.http.AsyncHttpResponseHandler;
import com.ixsalor.zyobd.net.DebugLog;

final class PostResponseHandler extends AsyncHttpResponseHandler {
    final HttpPostObserver outer;

    /**
     * Keeps a reference to the observer that issued the request.
     */
    PostResponseHandler(HttpPostObserver outer) {super();this.outer = outer;}

    @Override
    public final void onSuccess(int statusCode) {
        DebugLog.log(HttpPostObserver.TAG, "onSuccess statusCode:" + statusCode);
    }

    @Override
    public final void onFailure(int statusCode) {
        // Failure is only logged, so a failed POST is not retried here.
        DebugLog.log(HttpPostObserver.TAG, "onFailure statusCode:"+statusCode);
    }
}
