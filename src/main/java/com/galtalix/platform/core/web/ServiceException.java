package com.galtalix.platform.core.web;

/**
 * A failed game-server call: the server's code and message, or CONNECT when it could not be reached.
 */
public class ServiceException extends Exception {

    public static final int CODE_CONNECT = -1;
    public static final int CODE_UNKNOWN = -2;

    public static final ServiceException CONNECT = new ServiceException(CODE_CONNECT, "connect failed");

    private final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ServiceException(String message) {
        this(CODE_UNKNOWN, message);
    }

    public int getCode() {
        return code;
    }
}
