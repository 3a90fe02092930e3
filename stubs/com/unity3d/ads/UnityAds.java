/* Stand-in for Unity Ads, which is not served as a jar: no ad is ever ready. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public class UnityAds {
    public enum FinishState {}

    public enum UnityAdsError {}

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState {}

    public static void addListener(IUnityAdsListener listener) {
    }

    public static void initialize(Context context, String gameId) {
    }

    /**
     * Always false here, whereas Unity Ads reports true once the placement has loaded.
     */
    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad is ready");
    }
}
