package io.brarerel.catifyme.Utils;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Screen units and the AdMob requests that the screens share.
 */
public class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The ad is requested right away, so it can be loaded by the time it is to be shown.
     */
    public static InterstitialAd getInterstitialAd(Context context, String adUnitId) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    public static void loadBannerAd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
