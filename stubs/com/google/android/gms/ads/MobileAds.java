// Stand-in for the ads SDK's start-up call: there is no ad service here, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
