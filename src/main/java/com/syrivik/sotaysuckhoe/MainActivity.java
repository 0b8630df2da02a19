/*
 * Loads the category list from the backend with a cached Volley GET request, and when the request
 * fails it rebuilds the same list from the response Volley cached earlier. readJsonCategory saves
 * the "ads" value, puts two fixed entries ahead of the server categories, and gives the list to
 * AdapterFragment, which makes one pager tab per entry. The main view stays invisible under the
 * progress bar until that adapter is attached. Push registration through RegistrationIntentService
 * starts only while the "country" preferences hold no "token".
 */
package com.syrivik.sotaysuckhoe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdView;
import com.info.androidhive.AppController;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.syrivik.sotaysuckhoe.Fragments.CategoryFragment;
import com.syrivik.sotaysuckhoe.Object.CategoryWeb;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    LinearLayout mainview;
    ProgressBar load;
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    /**
     * Tab model shared with AdapterFragment: index i is pager position i, and the first two
     * entries are always the fixed tabs added in readJsonCategory.
     */
    public ArrayList<CategoryWeb> arrayCategory = new ArrayList<CategoryWeb>();
    private String url = "https://app-backend.example/api.php?fn=categorylist";
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getString(R.string.start_app_id), true);
        StartAppAd.showSplash(this, savedInstanceState);

        // This is the "country" preferences file, separate from the "app" file used by
        // SharedPreferencesHelper; RegistrationIntentService writes the server-assigned "token" id
        // here.
        sharedPreferences = getSharedPreferences("country", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main);
        DatabaseHelper.Instance(this);
        AdsHelper.Instance(this);
        mainview = (LinearLayout) findViewById(R.id.mainview);
        load = (ProgressBar) findViewById(R.id.progressBar);
        // It is shown again only at the end of readJsonCategory, once the tabs exist.
        mainview.setVisibility(View.INVISIBLE);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                readJsonCategory(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Falls back to the body cached under this url key, which exists only if an
                // earlier request succeeded, because setShouldCache(true) below lets Volley store
                // it. The raw bytes are decoded as UTF-8 and parsed like a live response.
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(url);

                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        readJsonCategory(new JSONObject(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        load.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The queue tag is the url itself, the same string used above as the cache lookup key.
        jsonObjReq.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(jsonObjReq, url);

        // These views are looked up after the request is queued; Volley delivers callbacks on the
        // main thread, so readJsonCategory cannot run before onCreate finishes assigning them.
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);


        //Register GCM

        if (!sharedPreferences.contains("token")) {
            // Runs once per install in practice, because the service stores "token" only after the
            // server accepts the registration.
            registerGCM();
        }
    }

    private void registerGCM() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    /**
     * Rebuilds arrayCategory from a category response. A missing "ads" value is skipped, but a
     * missing "data" array returns early with the view still hidden. For example, a "data" array
     * with 3 valid objects gives 5 tabs: ids "-1", "-2", then the 3 server c_id values.
     */
    private void readJsonCategory(JSONObject response) {

        arrayCategory.clear();
        JSONArray jsonArray;
        /**Read ads**/
        try {
            int ads = response.getInt("ads");
            // Stored as an int in the "app" preferences through SharedPreferencesHelper, so that
            // file holds the value for other screens to read.
            SharedPreferencesHelper.SaveData(this,"ads",ads);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**Read data**/
        try {
            jsonArray = response.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The fixed ids "-1" and "-2" go to CategoryFragment.Instance like real category ids.
        arrayCategory.add(new CategoryWeb("-1", "Trang Chủ"));
        arrayCategory.add(new CategoryWeb("-2", "Đang Theo Dõi"));
        for (int i = 0; i < jsonArray.length(); i++) {
            // A malformed entry, for example one with no "title", is skipped alone and the
            // remaining entries still become tabs.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CategoryWeb category = new CategoryWeb(jsonObject.getString("c_id"), jsonObject.getString("title"));
                arrayCategory.add(category);

                Log.e("category " + i, category.getName());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new adapter is set on every call, so the pager's page count always matches the rebuilt
        // list, including a rebuild from the cache.
        viewPager.setAdapter(new AdapterFragment(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        AdsHelper.ShowBanner(this, (AdView) findViewById(R.id.admobBanner), (Banner) findViewById(R.id.startAppBanner));
        mainview.setVisibility(View.VISIBLE);
        load.setVisibility(View.GONE);
    }


    /**
     * Pages come straight from arrayCategory by position. FragmentStatePagerAdapter destroys
     * fragments that scroll far out of view and recreates them through getItem.
     */
    class AdapterFragment extends FragmentStatePagerAdapter {


        public AdapterFragment(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only its category id; the fragment builds the rest of its content
            // itself.
            return CategoryFragment.Instance(arrayCategory.get(position).getId());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return arrayCategory.get(position).getName();
        }

        @Override
        public int getCount() {
            return arrayCategory.size();
        }

    }
}
