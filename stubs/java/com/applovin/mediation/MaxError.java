package com.applovin.mediation;

/**
 * Stand-in for a MAX error: a code (see MaxErrorCode) and a message.
 */
public class MaxError {
    private final int mCode;
    private final String mMessage;

    public MaxError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
