/* Stand-in for the old AdMob SDK (not served by any registry): an ad, as the listener receives it. */
package com.google.ads;

public interface Ad {
}
