// Stand-in for the ad service's request (the ad SDK is not served and is not rebuilt).
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";
    final Set<String> testDevices = new HashSet<>();

    public void addTestDevice(String device) {
        testDevices.add(device);
    }
}
