/* Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: it serves no ad. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    /**
     * Does nothing, while the SDK initializes itself here.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
