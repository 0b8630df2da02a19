package com.syrivik.sotaysuckhoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The home feed, a category feed and its next page, and a post's detail. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends WithBackend {

    @Test
    public void homeTabListsTheNewestPostsAndOpensOneOnTap() throws Exception {
        MainActivity activity = TestHost.launchMain().get();
        ListView list = TestHost.loadedList(activity, "-1");
        assertEquals("Uống đủ nước mỗi ngày|Đi bộ ba mươi phút|Ăn nhiều rau xanh|Ngủ đủ bảy tiếng|Bớt đường trong đồ uống|",
                TestHost.titles(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cơ thể cần khoảng hai lít nước mỗi ngày.", ((TextView) row.findViewById(R.id.description)).getText());
        assertFalse(TestHost.tab(activity, "-1").findViewById(R.id.swiperefresh).isEnabled());

        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertTrue(TestHost.idleUntil(() -> detail.findViewById(R.id.maindetail).getVisibility() == View.VISIBLE));
        assertEquals("Đi bộ ba mươi phút", ((TextView) detail.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Ngày đăng: 2026-11-19", ((TextView) detail.findViewById(R.id.textDate)).getText().toString());
        assertEquals("<p>Đi bộ nhanh sau bữa tối là một thói quen tốt.</p>",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadData().data);
    }

    @Test
    public void categoryTabShowsPageOneAndPullAppendsPageTwo() throws Exception {
        MainActivity activity = TestHost.launchMain().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        ListView list = TestHost.loadedList(activity, "3");
        assertEquals(5, list.getAdapter().getCount());

        SwipyRefreshLayout refresh = (SwipyRefreshLayout) TestHost.tab(activity, "3").findViewById(R.id.swiperefresh);
        assertTrue(refresh.isEnabled());
        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(TestHost.idleUntil(() -> list.getAdapter().getCount() == 7));
        assertEquals("Uống đủ nước mỗi ngày|Ăn nhiều rau xanh|Bớt đường trong đồ uống|Ăn sáng đầy đủ|Hạn chế muối|"
                + "Trái cây mỗi ngày|Nhai kỹ khi ăn|", TestHost.titles(list));

        // Offline, with no cached copy of the next page, the spinner still stops.
        TestHost.stopBackend();
        AtomicInteger failed = TestHost.finishedRequests("category&cat_id=3&p=3");
        refresh.setRefreshing(true);
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertTrue(TestHost.idleUntil(() -> failed.get() == 1));
        assertFalse(refresh.isRefreshing());
    }
}
