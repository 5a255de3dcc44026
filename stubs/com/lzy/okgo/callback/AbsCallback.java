// Stand-in for OkGo 3.0.4's callback base (com.lzy.okgo.callback.AbsCallback): the steps of one request.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * OkGo's callback also has onCacheSuccess and uploadProgress, which this one lacks.
 */
@SuppressWarnings("rawtypes")
public abstract class AbsCallback<T> {
    /** Main thread, before the call is built: the params may still be changed here. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** OkHttp's thread: turns a 2xx answer into the result; a throw makes the request fail. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /** Main thread. */
    public abstract void onSuccess(Response<T> response);

    /** Main thread: response.getException() says why, response.code() is the HTTP status or -1. */
    public void onError(Response<T> response) {
    }

    /** Main thread, after onSuccess or onError. */
    public void onFinish() {
    }

    /** Main thread, while a download is written. */
    public void downloadProgress(Progress progress) {
    }
}
