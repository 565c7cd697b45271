// Stand-in for Google Mobile Ads, an ad service that is not served here: it lets the app start
// and runs no ad SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /**
     * Never calls listener, unlike the real SDK.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
