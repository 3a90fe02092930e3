/* Stand-in for AdMob, which is not served as a jar: it serves no ad. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
