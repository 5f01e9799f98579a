// Stand-in for xUtils 2 com.lidroid.xutils.exception.HttpException: a failed request (status code or I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
