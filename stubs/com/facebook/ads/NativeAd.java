/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;

public final class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    /**
     * Drops the listener; the SDK calls it on ad events.
     */
    public void setAdListener(NativeAdListener listener) {
    }

    /** A request loads nothing. */
    public void loadAd() {
    }
}
