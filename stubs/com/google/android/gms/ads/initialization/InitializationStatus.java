// Stand-in for the Google Mobile Ads SDK's InitializationStatus (a stand-in; the ads service is not rebuilt).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
