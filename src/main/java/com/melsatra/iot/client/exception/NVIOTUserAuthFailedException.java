/*
 * Raised for HTTP 401. As a subtype of NVIOTServiceException, a catch of that type also catches
 * this one.
 */
package com.melsatra.iot.client.exception;

/**
 * The IoT cloud refused the user name and pass hash.
 */
public class NVIOTUserAuthFailedException extends NVIOTServiceException {
    private static final long serialVersionUID = 1L;

    public NVIOTUserAuthFailedException(int status, String message) {
        super(status, message);
    }
}
