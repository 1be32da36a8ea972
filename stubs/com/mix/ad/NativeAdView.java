/* Stand-in for the ad SDK's native ad view (see AdManager); the stand-in never makes one. */
package com.mix.ad;

public final class NativeAdView {
    public void destroy() {
    }
}
