// Stand-in for the ads SDK's start-up helper and the feature key it reads.
package mobileads;

import android.content.Context;

public class MobileAdsHelper {
    public static final AdFeatureKey adFeatureKey = new AdFeatureKey();

    public static void initialize(Context context) {
    }
}
