package com.syrivik.sotaysuckhoe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.info.androidhive.AppController;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start command: the backend replacement in stubs/backend
 * run as its own process, the app's static singletons cleared between runs, and the paused main
 * looper run until a result shows.
 */
public final class TestHost {
    private static Process backend;

    public static void startBackend() throws Exception {
        if (backend != null) return;
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/Backend.java",
                "stubs/backend/data.tsv", "target/backend.p12", "backend").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/backend.log"))).start();
        long deadline = System.currentTimeMillis() + 60000;
        for (int port : new int[]{80, 443}) {
            while (true) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                    break;
                } catch (Exception notYet) {
                    if (!backend.isAlive() || System.currentTimeMillis() > deadline)
                        throw new IllegalStateException("backend did not start on port " + port);
                    Thread.sleep(100);
                }
            }
        }
    }

    public static void stopBackend() throws InterruptedException {
        if (backend == null) return;
        backend.destroy();
        backend.waitFor();
        backend = null;
    }

    /** Static state of the app that would otherwise outlive the Application of one run. */
    public static void resetApp() {
        DatabaseHelper.databaseHelper = null;
        SharedPreferencesHelper.sharedPreferences = null;
        AdsHelper.mInterstitialAd = null;
    }

    /** Starts the launcher activity and waits until its tabs have loaded. */
    public static ActivityController<MainActivity> launchMain() throws InterruptedException {
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        if (!idleUntil(() -> main.get().findViewById(R.id.mainview).getVisibility() == View.VISIBLE))
            throw new AssertionError("the tabs did not load");
        return main;
    }

    public static String tabTitles(MainActivity activity) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) titles.append(((TextView) tabs.getChildAt(i)).getText()).append('|');
        return titles.toString();
    }

    /** The view of the tab whose category id is id, once the pager has created it. */
    public static View tab(MainActivity activity, String id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (id.equals(fragment.getArguments().getString("id"))) return fragment.getView();
        return null;
    }

    /** The list of the tab whose category id is id, once its first load has finished. */
    public static ListView loadedList(final MainActivity activity, final String id) throws InterruptedException {
        if (!idleUntil(() -> tab(activity, id) != null && tab(activity, id).findViewById(R.id.mainview).getVisibility() == View.VISIBLE))
            throw new AssertionError("tab " + id + " did not load");
        return (ListView) tab(activity, id).findViewById(R.id.listview);
    }

    /** The titles of a list's rows, as its adapter draws them. */
    public static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText()).append('|');
        return titles.toString();
    }

    /** Counts, from now on, the Volley requests for fn that have finished, their listeners run. */
    public static AtomicInteger finishedRequests(final String fn) {
        final AtomicInteger finished = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().contains("fn=" + fn)) finished.incrementAndGet();
        });
        return finished;
    }

    /** Runs the main looper, where Volley delivers, until done holds or 20 s have passed. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
