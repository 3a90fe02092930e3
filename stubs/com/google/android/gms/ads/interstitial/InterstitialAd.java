/* Stand-in for AdMob, which is not served as a jar: it serves no ad. */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    // There is no ad network here: every load ends in "no fill".
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Calls back before load returns, whereas AdMob calls back later, once its request
        // finishes.
        callback.onAdFailedToLoad(new LoadAdError("No fill"));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
