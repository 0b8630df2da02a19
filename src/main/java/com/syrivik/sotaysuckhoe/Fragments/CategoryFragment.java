/*
 * Shows a list of posts for the category id passed in the fragment arguments and opens
 * DetailActivity for a tapped post. Network pages are fetched as JSON with Volley and appended to
 * arrayPost, the list the adapter also reads. Each swipe asks for the next page, and a failed
 * request falls back to Volley's cached response for the same URL. Id "-1" loads the home feed
 * once with swiping disabled. Id "-2" skips the network and rebuilds the list from saved database
 * rows on every resume.
 */
package com.syrivik.sotaysuckhoe.Fragments;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.info.androidhive.AppController;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.syrivik.sotaysuckhoe.DatabaseHelper;
import com.syrivik.sotaysuckhoe.DetailActivity;
import com.syrivik.sotaysuckhoe.Object.Post;
import com.syrivik.sotaysuckhoe.OnTransaction;
import com.syrivik.sotaysuckhoe.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment{

    /**
     * Shared by the adapter and both loaders: readJson and loadPostSave append to it, while
     * onCreateView and onResume clear it.
     */
    ArrayList<Post> arrayPost = new ArrayList<>();
    String id;
    /**
     * Last page number asked for; it is raised before each request and lowered again only when a
     * request fails with nothing cached.
     */
    int page;
    ListView listView;
    ListPostAdapter adapter;
    SwipyRefreshLayout swipyRefreshLayout;
    ProgressBar load;
    LinearLayout mainview;
    /**
     * Set in onAttach, which runs before onCreateView, so the adapter built there gets a non-null
     * context.
     */
    Context context;
    /**
     * onCreateView reads "id" from the arguments this puts in place, so the fragment has to be
     * built through this method.
     */
    public static CategoryFragment Instance(String id) {
        CategoryFragment cf = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        cf.setArguments(bundle);
        return cf;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        id = getArguments().getString("id");
        // Reset to 0 because loadPostFollowCategory increments before building the URL, so the
        // first request asks for p=1; the list is emptied with it, so page 1 is not added twice.
        page = 0;
        arrayPost.clear();
        Log.e("id",getArguments().getString("id"));
        load = (ProgressBar)v.findViewById(R.id.progressBar);
        mainview = (LinearLayout) v.findViewById(R.id.mainview);
        // Stays hidden until the first load ends, whether by a response, an error or the database
        // read; each of these paths shows it and hides the progress bar.
        mainview.setVisibility(View.INVISIBLE);
        swipyRefreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swiperefresh);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The swipe direction is ignored: every swipe appends the next page rather than
                // replacing the list.
                loadPostFollowCategory();
            }
        });
        listView = (ListView) v.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("position",arrayPost.get(position).title+" "+arrayPost.get(position).pid);
                Intent i = new Intent(getActivity(), DetailActivity.class);
                // The list position indexes arrayPost directly because the adapter wraps that same
                // list; the post's pid goes to DetailActivity as the "id" extra.
                i.putExtra("id",arrayPost.get(position).pid);
                startActivity(i);
            }
        });
        adapter = new ListPostAdapter(context, arrayPost);
        listView.setAdapter(adapter);
        // Saved posts ("-2") are loaded in onResume, which always follows onCreateView, so loading
        // them here too would add them twice.
        if(!"-2".equals(id)){
            loadPostFollowCategory();
        }
        return v;
    }

    /**
     * Saved posts have no pages, so swiping is turned off. Every Post row is read inside
     * DatabaseHelper.RunTransction and handed back to endTransaction as the first array element.
     */
    private void loadPostSave(){
        swipyRefreshLayout.setEnabled(false);
        DatabaseHelper.RunTransction(getContext(), new OnTransaction() {
            @Override
            public Object[] transaction(SQLiteDatabase db) {
                List<Post> posts = DatabaseHelper.getAllRecord(db, Post.class);
                return new Object[]{posts};
            }

            @Override
            public void endTransaction(Object[] object) {
                List<Post> posts = (List<Post>) object[0];
                for (Post post : posts) {
                    Log.e("post", post.title);
                }
                arrayPost.addAll(posts);
                adapter.notifyDataSetChanged();
                mainview.setVisibility(View.VISIBLE);
                load.setVisibility(View.GONE);
            }
        });
    }

    /**
     * For id "5" the first call raises page from 0 to 1 and asks for cat_id=5&p=1; the next swipe
     * asks for p=2.
     */
    private void loadPostFollowCategory(){
        page++;
        String urlJsonCategory = "http://api-host.example/api.php?fn=category&cat_id="+id+"&p="+page;
        // The home feed has no page parameter, so swiping is disabled and only this one request is
        // made.
        if("-1".equals(id)){
            swipyRefreshLayout.setEnabled(false);
            urlJsonCategory = "http://api-host.example/api.php?fn=home";
        }
        Log.e("cate url", urlJsonCategory);

        // The error listener captures this final copy so that its cache lookup uses the same URL
        // the request was sent with.
        final String url = urlJsonCategory;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlJsonCategory, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("json",response.toString());
                        readJson(response);
                        mainview.setVisibility(View.VISIBLE);
                        load.setVisibility(View.GONE);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fall back to the cached response when the request fails
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                // With no cache entry, nothing is added and the page is asked for again next time;
                // the view is still shown below, possibly empty.
                Cache.Entry entry = cache.get(url);
                if (entry != null) {
                    try {
                        // Cached bytes are read as UTF-8 JSON; a decode or parse failure is
                        // printed and nothing is added, while page keeps its raised value.
                        String dataString = new String(entry.data, "UTF-8");
                        JSONObject data = new JSONObject(dataString);
                        readJson(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    page--;
                }
                swipyRefreshLayout.setRefreshing(false);
                mainview.setVisibility(View.VISIBLE);
                load.setVisibility(View.GONE);
            }
        });
        // Successful responses must be stored, or the error listener would have no cached entry to
        // fall back on.
        jsonObjReq.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(jsonObjReq, "category"+id);
    }

    /**
     * If "data" is missing, it returns before touching the list, the adapter or the refresh
     * indicator. Each entry needs all five string fields, and an entry that lacks one is skipped
     * while the rest are still added. For example, with three entries where the second has no
     * "image", two posts are appended. content is never read here, so it stays null.
     */
    private void readJson(JSONObject response){
        JSONArray data;
        try {
            data = response.getJSONArray("data");
        }catch (JSONException ex){ex.printStackTrace();return;}

        for(int i = 0; i < data.length();i++){
            try {
                JSONObject dataPost = data.getJSONObject(i);
                Post p = new Post();

                p.pid = dataPost.getString("pid");
                p.title = dataPost.getString("title");
                p.description = dataPost.getString("description");
                p.date = dataPost.getString("date");
                p.image = dataPost.getString("image");

                arrayPost.add(p);
                Log.e("json",arrayPost.get(arrayPost.size()-1).title);
            }catch (JSONException ex){ex.printStackTrace();}
        }
        adapter.notifyDataSetChanged();
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared first, so each return to this screen rebuilds it from the database
        // instead of appending the same rows again.
        if("-2".equals(id)) {
            arrayPost.clear();
            loadPostSave();
        }
    }

    /**
     * Keeps a reference to the list it was given, so changes to arrayPost show after
     * notifyDataSetChanged. getView reuses convertView when it is present and loads the thumbnail
     * with Picasso, using the launcher icon both while loading and on error.
     */
    class ListPostAdapter extends ArrayAdapter<Post>{
        List<Post> array;
        Context context;
        public ListPostAdapter(Context context, List<Post> objects){
            super(context, R.layout.item_list_category, objects);
            this.array = objects;
            this.context = context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_category, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(array.get(position).title);
            ((TextView) convertView.findViewById(R.id.description)).setText(array.get(position).description);
            Picasso.with(context).load(array.get(position).image).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into((ImageView) convertView.findViewById(R.id.thumb));

            return convertView;
        }

    }
}
