/* Stand-in for the old AdMob SDK (not served by any registry): only the error codes a listener is told. */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
