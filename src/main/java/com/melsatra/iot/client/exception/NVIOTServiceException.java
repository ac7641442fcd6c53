/*
 * Its message joins the status and the error text, for example "IoT service error 500: " followed
 * by the text.
 */
package com.melsatra.iot.client.exception;

/**
 * The IoT cloud answered with an error status.
 */
public class NVIOTServiceException extends NVIOTClientException {
    private static final long serialVersionUID = 1L;

    public NVIOTServiceException(int status, String message) {
        super("IoT service error " + status + ": " + message);
    }
}
