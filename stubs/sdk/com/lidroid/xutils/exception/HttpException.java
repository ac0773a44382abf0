// Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception): a failed download.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
