// Stand-in for the ad request builder.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class f {

    private final List<String> testDevices = new ArrayList<>();

    public f b(String device) {
        testDevices.add(device);
        return this;
    }

    public AdRequest a() {
        return new AdRequest(testDevices);
    }
}
