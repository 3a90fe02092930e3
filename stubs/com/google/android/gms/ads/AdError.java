/* Stand-in for AdMob, which is not served as a jar: it serves no ad. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Takes only a message, where AdMob's AdError also takes a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
