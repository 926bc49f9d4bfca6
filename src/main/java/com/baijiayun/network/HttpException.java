package com.baijiayun.network;

import java.io.IOException;

import okhttp3.Response;

/**
 * A failed HTTP call: the server's status code and message, or code -1 when no response came (the
 * cause is then the transport error). An IOException, so interceptors may throw it.
 */
public class HttpException extends IOException {

    private final int code;
    private final Response response;

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = -1;
        this.response = null;
    }

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
        this.response = null;
    }

    /**
     * A server's refusal that came with a response (its status may be 2xx, the refusal in its body).
     */
    public HttpException(int code, String message, Response response) {
        super(message);
        this.code = code;
        this.response = response;
    }

    public HttpException(Response response) {
        super(response.message());
        this.code = response.code();
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    /**
     * The response with an unsuccessful status or a refusal, or null when none came. Its body is closed.
     */
    public Response getResponse() {
        return response;
    }
}
