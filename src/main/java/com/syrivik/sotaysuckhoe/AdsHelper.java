/*
 * Chooses between Google Mobile Ads and StartApp ads for banners and full-screen ads, based on the
 * integer stored under the "ads" preference. One interstitial is created lazily and kept in a
 * static field. Its listener reloads it after every failure or close, so a loaded ad is usually
 * waiting when the next show call comes.
 */
package com.syrivik.sotaysuckhoe;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

public class AdsHelper {
    public static InterstitialAd mInterstitialAd;
    public static final int ADS_START = 0;
    public static final int ADS_ADMOD = 1;

    public static InterstitialAd Instance(final Context context)
    {
        // Only the first call builds the ad and starts loading it; later calls return the same
        // object whatever context they pass.
        if(mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.full_screen_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mInterstitialAd.loadAd(requestNew());
                }

                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(requestNew());

                }
                //you should load another ad when the current ad is dismissed.
            });
            mInterstitialAd.loadAd(requestNew());
        }
        return mInterstitialAd;
    }

    public static void ShowBanner(Context context, AdView admobBanner, Banner startappBanner)
    {
        // With no stored value the default ADS_START (0) applies and StartApp is used; only a
        // stored 1 selects the Google banner.
        if(SharedPreferencesHelper.GetData(context,"ads",ADS_START)==ADS_ADMOD)
        {
            startappBanner.setVisibility(View.GONE);
            admobBanner.loadAd(requestNew());
        }
        else
        {
            startappBanner.setVisibility(View.VISIBLE);
            admobBanner.setVisibility(View.GONE);
        }
    }
    private static AdRequest requestNew()
    {
        return new AdRequest.Builder()
                .addTestDevice("2BFFB94EF2EF5201BA7F130CBCAB3E98")
                .build();
    }
    public static void ShowInterstitialAd(Context context)
    {
        // Instance is reached only when the Google source is chosen; if its ad has not loaded yet,
        // as on the first such call, which only starts the load, the StartApp ad is shown instead.
        if(SharedPreferencesHelper.GetData(context,"ads",ADS_START)==ADS_ADMOD && Instance(context).isLoaded()) Instance(context).show();
        else StartAppAd.showAd(context);
    }
}
