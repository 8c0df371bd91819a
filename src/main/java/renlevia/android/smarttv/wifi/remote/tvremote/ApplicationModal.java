/*
 * A plain bean holding two ad-removal ID strings, with an empty and a two-argument constructor and
 * a getter and setter for each field. The @Keep annotation stops code shrinking from removing or
 * renaming the class.
 */
package renlevia.android.smarttv.wifi.remote.tvremote;

import androidx.annotation.Keep;

@Keep
public class ApplicationModal {
    private String android_remove_native_ads_id;
    private String android_remove_interstitial_ads_id;

    /**
     * The no-argument constructor leaves both fields null until the setters are called.
     */
    public ApplicationModal(){}


    public ApplicationModal (String android_remove_native_ads_id, String android_remove_interstitial_ads_id){
        this.android_remove_native_ads_id=android_remove_native_ads_id;
        this.android_remove_interstitial_ads_id=android_remove_interstitial_ads_id;

    }

    public String getAndroid_remove_interstitial_ads_id() { return android_remove_interstitial_ads_id; }

    public String getAndroid_remove_native_ads_id() { return android_remove_native_ads_id; }

    public void setAndroid_remove_interstitial_ads_id(String android_remove_interstitial_ads_id) { this.android_remove_interstitial_ads_id = android_remove_interstitial_ads_id; }

    public void setAndroid_remove_native_ads_id(String android_remove_native_ads_id) { this.android_remove_native_ads_id = android_remove_native_ads_id; }
}
