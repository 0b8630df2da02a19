package com.syrivik.sotaysuckhoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push registration, push messages and the new posts screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithBackend {
    private static final String POSTS = "[{\"id\":\"301\",\"title\":\"Một\",\"description\":\"d1\",\"image\":\"i1\"},"
            + "{\"id\":\"502\",\"title\":\"Hai\",\"description\":\"d2\",\"image\":\"i2\"}]";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private String register(Intent start) throws InterruptedException {
        AtomicInteger finished = TestHost.finishedRequests("addtoken");
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        assertTrue(TestHost.idleUntil(() -> finished.get() == 1));
        return app.getSharedPreferences("country", Context.MODE_PRIVATE).getString("token", null);
    }

    @Test
    public void registrationStoresTheServersIdAndSendsItBack() throws Exception {
        TestHost.launchMain();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        String id = register(start);
        assertNotNull(id);
        assertEquals(id, register(start));
    }

    private List<Notification> push(String data) {
        Intent push = new Intent(app, MyGcmPushReceiver.class).putExtra("from", "000000000000").putExtra("data", data);
        Robolectric.buildService(MyGcmPushReceiver.class, push).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushesOfAPackageAndOfNewPosts() {
        Notification store = push("{\"status\":\"package\",\"data\":\"com.example.next\"}").get(0);
        Intent view = shadowOf(store.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // No store app is installed here, so the web page of the store is opened.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.next", view.getDataString());

        Notification posts = push("{\"status\":\"post\",\"data\":" + org.json.JSONObject.quote(POSTS) + "}").get(0);
        assertEquals("Bạn có 2 bài viết mới đăng tải!", posts.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(posts.contentIntent).getSavedIntent();
        assertEquals(NewViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(POSTS, open.getStringExtra("data"));

        String newer = POSTS.substring(0, POSTS.indexOf("},") + 1) + "]";
        Notification next = push("{\"status\":\"post\",\"data\":" + org.json.JSONObject.quote(newer) + "}").get(0);
        assertEquals(newer, shadowOf(next.contentIntent).getSavedIntent().getStringExtra("data"));
    }

    @Test
    public void anEmptyOrMalformedListPostsNothing() {
        assertEquals(0, push("{\"status\":\"post\",\"data\":\"[]\"}").size());
        assertEquals(0, push("{\"status\":\"post\",\"data\":\"[{\\\"id\\\":\\\"1\\\"}]\"}").size());
    }

    @Test
    public void newPostsScreenListsTapsAndGoesBackToMain() {
        String data = POSTS.replace("]", ",{\"id\":\"9\"}]");
        ActivityController<NewViewActivity> controller = Robolectric.buildActivity(NewViewActivity.class,
                new Intent(app, NewViewActivity.class).putExtra("data", data)).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listview);
        assertEquals("Một|Hai|", TestHost.titles(list));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("502", detail.getStringExtra("id"));

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
