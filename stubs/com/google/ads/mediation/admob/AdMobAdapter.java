// Stand-in for the Google Mobile Ads SDK's AdMobAdapter (a stand-in; the ads service is not
// rebuilt). The app only names the class for its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
