// Stand-in for xUtils 2 com.lidroid.xutils.HttpUtils: sends the request with OkHttp on a worker thread and
// delivers the callback on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Nothing is cached here, so every request reaches the server whatever the expiry. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    /**
     * Unlike the library's send, which returns an HttpHandler that can cancel the request, this
     * returns nothing, so a sent request cannot be cancelled.
     */
    public <T> void send(HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        final RequestParams p = params != null ? params : new RequestParams();
        callBack.setRequestUrl(url);
        final Request request;
        try {
            request = build(method, url, p);
        } catch (IllegalArgumentException e) {
            deliverFailure(callBack, new HttpException(e), e.getMessage());
            return;
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = CLIENT.newCall(request).execute()) {
                    final String body = response.body() != null ? response.body().string() : "";
                    final int code = response.code();
                    if (!response.isSuccessful()) {
                        deliverFailure(callBack, new HttpException(code, response.message()), body);
                        return;
                    }
                    MAIN.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) body));
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(e), e.getMessage());
                }
            }
        });
    }

    private static Request build(HttpMethod method, String url, RequestParams p) {
        HttpUrl.Builder ub = HttpUrl.get(url).newBuilder();
        for (String[] q : p.queryParams) ub.addQueryParameter(q[0], q[1]);
        Request.Builder rb = new Request.Builder().url(ub.build());
        String contentType = null;
        for (String[] h : p.headers) {
            rb.addHeader(h[0], h[1]);
            if ("Content-Type".equalsIgnoreCase(h[0])) contentType = h[1];
        }
        if (method == HttpMethod.POST) {
            RequestBody body;
            if (!p.bodyParams.isEmpty()) {
                FormBody.Builder fb = new FormBody.Builder();
                for (String[] b : p.bodyParams) fb.add(b[0], b[1]);
                body = fb.build();
            } else {
                body = RequestBody.create(contentType != null ? MediaType.parse(contentType) : null, new byte[0]);
            }
            rb.post(body);
        }
        return rb.build();
    }

    private static void deliverFailure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
