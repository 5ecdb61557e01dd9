// Stand-in for an ad request: the test devices it was built with.
package com.google.android.gms.ads;

import java.util.List;

public final class AdRequest {

    final List<String> testDevices;

    AdRequest(List<String> testDevicesIn) {
        testDevices = testDevicesIn;
    }
}
