// Stand-in for the Google consent SDK's ConsentStatus (a stand-in; the consent service is not rebuilt).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED
}
