/*
 * Shows one post fetched by id from a JSON API and lets the user keep it in the local database.
 * onCreate sets up the ads and views, reads the "id" extra and starts loadPostDetail. The
 * response, or a cached copy on error, goes to readJsonPost, which fills in the title, date and
 * web content and then checks the database to set the save button. The button's selected flag
 * tracks whether the post is stored, and each click flips it and inserts or deletes the post in
 * its own transaction.
 */
package com.syrivik.sotaysuckhoe;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdView;
import com.info.androidhive.AppController;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.syrivik.sotaysuckhoe.Object.Post;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity {
    WebView webView;
    TextView textTitle;
    TextView textDate;
    ProgressBar load;
    LinearLayout maindetail;
    ImageView btnSave;
    /**
     * Post id from the launching intent's "id" extra; it is appended to the request URL.
     */
    String id;
    /**
     * Set by readJsonPost; the save button writes or deletes whatever post it last parsed.
     */
    Post post;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The StartApp SDK is set up before the layout is inflated and before the ad calls below.
        StartAppSDK.init(this,getString(R.string.start_app_id), true);
        setContentView(R.layout.activity_detail);

        AdsHelper.ShowBanner(this, (AdView) findViewById(R.id.admobBanner), (Banner) findViewById(R.id.startAppBanner));
        AdsHelper.ShowInterstitialAd(this);

        maindetail = (LinearLayout) findViewById(R.id.maindetail);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textDate = (TextView) findViewById(R.id.textDate);
        webView = (WebView) findViewById(R.id.webView);
        load = (ProgressBar) findViewById(R.id.progressBar);

        btnSave = (ImageView) findViewById(R.id.btnSave);
        id = getIntent().getStringExtra("id");
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the post is stored. A click then deletes it and shows the save
                // icon; otherwise it inserts the post and shows the nosave icon. The icon changes
                // before the database write runs.
                if(btnSave.isSelected())
                {
                    btnSave.setImageResource(R.drawable.save);
                    btnSave.setSelected(false);
                    DatabaseHelper.RunTransction(DetailActivity.this, new OnTransaction() {
                        @Override
                        public Object[] transaction(SQLiteDatabase db) {
                            DatabaseHelper.DeleteObject(db,post);
                            return new Object[0];
                        }

                        @Override
                        public void endTransaction(Object... obj) {
                        }
                    });
                }
                else {

                    btnSave.setImageResource(R.drawable.nosave);
                    btnSave.setSelected(true);
                    DatabaseHelper.RunTransction(DetailActivity.this, new OnTransaction() {
                        @Override
                        public Object[] transaction(SQLiteDatabase db) {
                            // Inserts post as a new row; an existing row with the same primary key
                            // is not duplicated.
                            DatabaseHelper.UpdateTable(db,post);
                            return new Object[0];
                        }

                        @Override
                        public void endTransaction(Object... obj) {
                        }
                    });
                }
            }
        });
        loadPostDetail();

    }
    private void loadPostDetail()
    {
        // The spinner stays visible and the content hidden until a response, a cached copy or a
        // failure has been handled.
        load.setVisibility(View.VISIBLE);
        maindetail.setVisibility(View.INVISIBLE);
        final String url = "http://api-host.example/api.php?fn=detail&pid="+id;
        Log.e("id_post",url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        readJsonPost(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error the response cached earlier for this URL is parsed instead.
                // With no cache entry, or data that cannot be parsed, the spinner is hidden and
                // the unfilled layout is shown.
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get(url);
                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        readJsonPost(new JSONObject(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        load.setVisibility(View.GONE);
                        maindetail.setVisibility(View.VISIBLE);
                    }
                } else {
                    load.setVisibility(View.GONE);
                    maindetail.setVisibility(View.VISIBLE);
                }
            }
        });
        // Lets Volley store the response under the request's cache key, which for a GET is the
        // URL, so the error path above can find it later.
        jsonObjReq.setShouldCache(true);

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, url);
    }
    private void readJsonPost(JSONObject json)
    {
        JSONArray news;
        try {
            // Without a "data" array nothing is filled in, but the layout is still revealed.
            news = json.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            load.setVisibility(View.GONE);
            maindetail.setVisibility(View.VISIBLE);
            return;
        }
// looping through all posts
        for (int i = 0; i < news.length(); i++) {
            // Each element overwrites post and the views, so when there are several elements the
            // last one is shown.
            try {
                JSONObject dataPost = news.getJSONObject(i);
                Log.e("abc",dataPost.getString("title"));
                post = new Post();
                post.pid=dataPost.getString("pid");
                post.title = dataPost.getString("title");
                post.date = dataPost.getString("date");
                post.description= dataPost.getString("description");
                post.content = dataPost.getString("content");
                post.image = dataPost.getString("image");

                textTitle.setText(post.title);
                textDate.setText("Ngày đăng: "+post.date);
                // JavaScript is enabled before the HTML is loaded, so scripts in the post content
                // can run.
                webView.getSettings().setJavaScriptEnabled(true);

                webView.loadData(post.content, "text/html; charset=utf-8", null);
                btnSave.setVisibility(View.VISIBLE);

                // Looks up the post by pid to set the button: no matching row means not saved. The
                // pid is quoted with sqlEscapeString because getAllRecord pastes the where text in
                // as given; e.g. pid 12 becomes "pid = '12'".
                DatabaseHelper.RunTransction(this, new OnTransaction() {
                    @Override
                    public Object[] transaction(SQLiteDatabase db) {
                        List<Post> listpost =DatabaseHelper.getAllRecord(db,Post.class,"pid = "+DatabaseUtils.sqlEscapeString(post.pid));
                        return new Object[] {listpost};
                    }

                    @Override
                    public void endTransaction(Object... obj) {
                        List<Post> listpost = (List<Post>)obj[0];
                        if(listpost.size()==0)
                        {
                            btnSave.setImageResource(R.drawable.save);
                            btnSave.setSelected(false);
                        }
                        else
                        {
                            btnSave.setSelected(true);
                            btnSave.setImageResource(R.drawable.nosave);
                        }
                    }
                });

            } catch (JSONException e) {
                // A malformed element is skipped and the views keep whatever an earlier element
                // set.
                e.printStackTrace();
            }

        }
        // Reached after the loop whether or not any element parsed, so the spinner always ends
        // hidden.
        load.setVisibility(View.GONE);
        maindetail.setVisibility(View.VISIBLE);
    }
}
