/*
 * The checked base type of every failure NVIOTClient raises, so one catch of it covers connection,
 * service and auth errors.
 */
package com.melsatra.iot.client.exception;

/**
 * A call to the IoT cloud failed on the client side: no connection, or an answer that could not be
 * read. The service and auth failures extend it.
 */
public class NVIOTClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public NVIOTClientException(String message) {
        super(message);
    }

    public NVIOTClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
