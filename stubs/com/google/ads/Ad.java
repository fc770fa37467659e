// Stand-in for the Google ads SDK (an ad service, not rebuilt here): what a banner or interstitial is to its listener.
package com.google.ads;

public interface Ad {
}
