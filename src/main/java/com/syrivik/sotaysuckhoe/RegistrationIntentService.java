/*
 * Gets a GCM instance-ID token for the configured sender on the IntentService worker thread and
 * sends it to the backend with a GET request. The request also carries the id stored earlier under
 * "token", or "-1" if there is none. When the server answers status 1, the returned id is saved as
 * "token" in the "country" preferences, and MainActivity then stops starting this service.
 */
package com.syrivik.sotaysuckhoe;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.info.androidhive.AppController;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    /**
     * The no-argument constructor is required so the system can create the service; it only sets
     * the worker thread's name.
     */
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    public RegistrationIntentService(String name) {
        super(name);
    }

    SharedPreferences sharedPreferences;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("token", "start");
        sharedPreferences = getSharedPreferences("country", Context.MODE_PRIVATE);

        InstanceID instanceID = InstanceID.getInstance(this);

        try {


            // getToken blocks while it makes network calls, which is acceptable here because
            // onHandleIntent runs off the main thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            sendRegistrationToServer(token);

        } catch (IOException e) {
            Log.e("token", e.getMessage());
            onDestroy();
        }
    }

    private void sendRegistrationToServer(String token) {

        // "-1" is sent on a first registration, when no server id has been stored yet.
        String id = sharedPreferences.getString("token","-1");

        // The token is added to the query string as it is, without URL encoding.
        String urlJson = "https://app-backend.example/api.php?fn=addtoken&id=" + id + "&token=" + token;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlJson,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                try {
                    Log.e("token status", response.toString());
                    // Any status other than 1 leaves "token" unset, so MainActivity starts this
                    // service again on its next launch.
                    if (response.getInt("status") == 1) {

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("token", response.getString("id"));
                        Log.e("token id", response.getString("id"));
                        // commit writes the value synchronously, before the log and response
                        // handling finish.
                        editor.commit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onDestroy();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onDestroy();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, urlJson);

    }
}
