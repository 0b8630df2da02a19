package com.syrivik.sotaysuckhoe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "ads" value picks the banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        TestHost.resetApp();
    }

    private static String banners(int ads) {
        SharedPreferencesHelper.SaveData(RuntimeEnvironment.getApplication(), "ads", ads);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewViewActivity.class).putExtra("data", "[]");
        Activity activity = Robolectric.buildActivity(NewViewActivity.class, intent).setup().get();
        return (activity.findViewById(R.id.admobBanner).getVisibility() == View.VISIBLE ? "admob" : "")
                + (activity.findViewById(R.id.startAppBanner).getVisibility() == View.VISIBLE ? "startapp" : "");
    }

    @Test
    public void adsOneShowsAdMobAnyOtherValueStartApp() {
        assertEquals("admob", banners(AdsHelper.ADS_ADMOD));
        assertEquals("startapp", banners(AdsHelper.ADS_START));
    }
}
