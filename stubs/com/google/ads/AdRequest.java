// Stand-in for the Google ads SDK (an ad service, not rebuilt here): a request; test devices change nothing here.
package com.google.ads;

public class AdRequest {

  public enum ErrorCode {
    INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
  }

  public AdRequest addTestDevice(String deviceId) {
    return this;
  }
}
