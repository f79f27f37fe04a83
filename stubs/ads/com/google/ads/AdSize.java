// Stand-in for the ad service's banner sizes (the ad SDK is not served and is not rebuilt).
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
