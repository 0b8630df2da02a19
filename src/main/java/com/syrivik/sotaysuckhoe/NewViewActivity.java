/*
 * Shows the posts carried by a push notification, taken from the "data" intent extra with no
 * network request. The JSON array is parsed into arrayPost, and ListPostAdapter displays that same
 * list object, so list positions and click positions match. Tapping a row opens DetailActivity
 * with that post's id. Pull-to-refresh is turned off, the progress bar is hidden at once, and Back
 * always goes to MainActivity.
 */
package com.syrivik.sotaysuckhoe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.syrivik.sotaysuckhoe.Object.Post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewViewActivity extends AppCompatActivity {

    SwipyRefreshLayout swipyRefreshLayout;
    ListView listView;
    ListPostAdapter adapter;
    /**
     * This list backs both the adapter and the click handler; it is filled before the adapter is
     * created and not changed afterwards.
     */
    ArrayList<Post> arrayPost = new ArrayList<Post>();
    LinearLayout mainview;
    ProgressBar load;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getString(R.string.start_app_id), true);
        setContentView(R.layout.activity_new);
        // Runs before the views below are set up; it uses only the two banner views from the
        // layout.
        AdsHelper.ShowBanner(this, (AdView) findViewById(R.id.admobBanner), (Banner) findViewById(R.id.startAppBanner));

        load = (ProgressBar) findViewById(R.id.progressBar);
        load.setVisibility(View.GONE);
        mainview = (LinearLayout) findViewById(R.id.mainview);
        mainview.setVisibility(View.VISIBLE);

        JSONArray jsonArray;
        try {
            // If the extra is not a valid JSON array, the outer catch leaves arrayPost empty and
            // the screen shows an empty list.
            jsonArray = new JSONArray(getIntent().getStringExtra("data"));

            for (int i = 0; i < jsonArray.length(); i++) {
                // Unlike MyGcmPushReceiver, a post missing a field is skipped here on its own and
                // the others are still listed.
                try {
                    Post p = new Post();
                    p.pid = jsonArray.getJSONObject(i).getString("id");
                    p.title = jsonArray.getJSONObject(i).getString("title");
                    p.description = jsonArray.getJSONObject(i).getString("description");
                    p.image = jsonArray.getJSONObject(i).getString("image");
                    Log.e("Title", p.title);
                    arrayPost.add(p);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Refresh is disabled on this screen
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swiperefresh);
        swipyRefreshLayout.setEnabled(false);

        /**
         * List View
         */
        listView = (ListView) findViewById(R.id.listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("position", arrayPost.get(position).title + " " + arrayPost.get(position).pid);
                Intent i = new Intent(NewViewActivity.this, DetailActivity.class);
                // Only the post id is passed; DetailActivity loads the rest.
                i.putExtra("id", arrayPost.get(position).pid);
                startActivity(i);
            }
        });




        // ArrayAdapter keeps a reference to arrayPost itself rather than a copy, which is why
        // array.get(position) in getView and the click handler read the same entries.
        adapter = new ListPostAdapter(NewViewActivity.this, arrayPost);
        listView.setAdapter(adapter);
    }

    /*
        *
        * List Post
        * */
    class ListPostAdapter extends ArrayAdapter<Post> {
        List<Post> array;

        Context context;

        public ListPostAdapter(Context context, List<Post> objects) {
            super(context, R.layout.item_list_category, objects);
            array = objects;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled row is available; a reused row has all three
            // fields overwritten below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_list_category, parent, false);

            }

            ((TextView) convertView.findViewById(R.id.title)).setText(array.get(position).title);
            ((TextView) convertView.findViewById(R.id.description)).setText(array.get(position).description);


            // Loads the image URL asynchronously and shows the launcher icon while loading or on
            // failure. Because rows are recycled, Picasso cancels any earlier load still pending
            // for the same ImageView.
            Picasso.with(context).load(array.get(position).image)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(((ImageView) convertView.findViewById(R.id.thumb)));

            return convertView;
        }

    }


    @Override
    public void onBackPressed() {
        // Back opens MainActivity rather than returning to the previous screen, and closes this one.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
