/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it serves no ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeAdView {
    public enum Type {
        HEIGHT_120
    }

    /** Renders a loaded ad; as none loads, the view is empty. */
    public static View render(Context context, NativeAd ad, Type type) {
        return new View(context);
    }
}
