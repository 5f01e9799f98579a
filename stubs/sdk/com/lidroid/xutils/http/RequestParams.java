// Stand-in for xUtils 2 com.lidroid.xutils.http.RequestParams: headers, query-string and form-body parameters.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    public final List<String[]> headers = new ArrayList<>();
    public final List<String[]> queryParams = new ArrayList<>();
    public final List<String[]> bodyParams = new ArrayList<>();
    public RequestParams() {
    }

    /** OkHttp encodes query and form values as UTF-8, the only charset the callers pass. */
    public RequestParams(String charset) {
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }
}
