package com.syrivik.sotaysuckhoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start and category tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestHost.resetApp();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopBackend();
    }

    @Test
    public void tabsComeFromTheServerAndFromTheCacheOffline() throws Exception {
        TestHost.startBackend();
        MainActivity first = TestHost.launchMain().get();
        assertEquals("Trang Chủ|Đang Theo Dõi|Dinh dưỡng|Vận động|Giấc ngủ|", TestHost.tabTitles(first));
        assertEquals(AdsHelper.ADS_ADMOD, SharedPreferencesHelper.GetData(first, "ads", AdsHelper.ADS_START));
        assertEquals(View.GONE, first.findViewById(R.id.progressBar).getVisibility());

        TestHost.stopBackend();
        MainActivity offline = TestHost.launchMain().get();
        assertEquals(TestHost.tabTitles(first), TestHost.tabTitles(offline));
    }

    @Test
    public void offlineWithNoCachedCopyKeepsTheProgressBar() throws Exception {
        AtomicInteger finished = TestHost.finishedRequests("categorylist");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestHost.idleUntil(() -> finished.get() == 1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mainview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
