/*
 * Callers branch on getReturnErrorCode first, and read getReturnResult for the server's specific
 * refusal only when the code is BUSINESS_ERROR.
 */
package com.melsatra.clientj.webapi.exception;

import com.belvenix.util.common.ReturnResult;

/**
 * Any failed web API call. The error code says what kind of failure it was; for BUSINESS_ERROR the
 * server's ReturnResult says which one.
 */
public class NVAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    public static enum ReturnErrorCode {
        /** user name and password do not match */
        CREDENTIAL_INVALID,
        /** the session token is missing, unknown or expired */
        TOKEN_INVALID,
        /** the server could not be reached, or its success answer was unreadable */
        NETWORK_ERROR,
        /** the server refused the request; see getReturnResult */
        BUSINESS_ERROR
    }

    private ReturnErrorCode returnErrorCode;
    private ReturnResult    returnResult;

    /**
     * returnResult is stored as given, so it is null if the caller passes null.
     */
    public NVAPIException(ReturnErrorCode returnErrorCode, ReturnResult returnResult, String message) {
        super(message);
        this.returnErrorCode = returnErrorCode;
        this.returnResult = returnResult;
    }

    /**
     * Failures with a cause always get UNKNOWN_ERROR, so this constructor never leaves
     * getReturnResult null.
     */
    public NVAPIException(ReturnErrorCode returnErrorCode, String message, Throwable cause) {
        super(message, cause);
        this.returnErrorCode = returnErrorCode;
        this.returnResult = ReturnResult.UNKNOWN_ERROR;
    }

    public ReturnErrorCode getReturnErrorCode() {
        return returnErrorCode;
    }

    public ReturnResult getReturnResult() {
        return returnResult;
    }
}
