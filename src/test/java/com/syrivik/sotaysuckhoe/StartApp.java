package com.syrivik.sotaysuckhoe;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command of the README, not a test: starts the backend replacement, launches the
 * launcher activity that the manifest declares under Robolectric, runs the main looper until the
 * tabs have loaded, prints the tab titles and the rows of the open tab, and ends the replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends MainActivity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
            MainActivity main = Robolectric.buildActivity(launcher, launch).setup().get();
            if (!TestHost.idleUntil(() -> main.findViewById(R.id.mainview).getVisibility() == View.VISIBLE)) {
                System.out.println("The tabs did not load.");
                return;
            }
            System.out.println("Tabs: " + TestHost.tabTitles(main));
            String open = main.arrayCategory.get(((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem()).getId();
            ListView rows = TestHost.loadedList(main, open);
            System.out.println("Rows of the open tab:");
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + " - "
                        + ((TextView) row.findViewById(R.id.description)).getText());
            }
        } finally {
            TestHost.stopBackend();
        }
    }
}
