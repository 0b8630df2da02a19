package com.syrivik.sotaysuckhoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrivik.sotaysuckhoe.Object.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Saving and unsaving a post in its detail, and the saved tab. */
@RunWith(RobolectricTestRunner.class)
public class SavedPostsTest extends WithBackend {

    private static DetailActivity openDetail(String pid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", pid);
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertTrue(TestHost.idleUntil(() -> detail.findViewById(R.id.btnSave).getVisibility() == View.VISIBLE));
        return detail;
    }

    private static int icon(DetailActivity detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.btnSave)).getDrawable()).getCreatedFromResId();
    }

    private static String savedPids() {
        return String.join("|", DatabaseHelperTest.pids(DatabaseHelperTest.run(db -> DatabaseHelper.getAllRecord(db, Post.class))));
    }

    @Test
    public void oneTapSavesTheNextUnsavesAndReopeningShowsIt() throws Exception {
        DetailActivity detail = openDetail("502");
        assertEquals(R.drawable.save, icon(detail));
        detail.findViewById(R.id.btnSave).performClick();
        assertEquals(R.drawable.nosave, icon(detail));
        assertEquals("502", savedPids());

        DetailActivity again = openDetail("502");
        assertEquals(R.drawable.nosave, icon(again));
        again.findViewById(R.id.btnSave).performClick();
        assertEquals(R.drawable.save, icon(again));
        assertEquals("", savedPids());
    }

    @Test
    public void savedTabShowsTheChangeOnResume() throws Exception {
        ActivityController<MainActivity> main = TestHost.launchMain();
        ListView saved = TestHost.loadedList(main.get(), "-2");
        assertEquals("", TestHost.titles(saved));
        assertFalse(TestHost.tab(main.get(), "-2").findViewById(R.id.swiperefresh).isEnabled());

        main.pause();
        openDetail("801").findViewById(R.id.btnSave).performClick();
        main.resume();
        assertEquals("Ngủ đủ bảy tiếng|", TestHost.titles(saved));

        main.pause();
        openDetail("801").findViewById(R.id.btnSave).performClick();
        main.resume();
        assertEquals("", TestHost.titles(saved));
    }
}
