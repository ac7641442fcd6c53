/* Stand-in for the old AdMob SDK (not served by any registry): only the error code type a listener names; no ad fails here, so it has no constants. */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
    }
}
