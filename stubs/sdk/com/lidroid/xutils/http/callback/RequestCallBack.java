// Stand-in for xUtils 2 com.lidroid.xutils.http.callback.RequestCallBack: result callbacks, run on the main looper.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * This lacks the library's onStart, onLoading and onCancelled hooks.
 */
public abstract class RequestCallBack<T> {
    private String requestUrl;

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
