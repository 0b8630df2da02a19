/*
 * Receives GCM pushes and turns each one into a system notification. The bundle's "data" string is
 * parsed as JSON. A status of "package" produces an update notice that opens the store listing for
 * the given package. Any other status is read as an array of posts, summarised in an inbox-style
 * notification that opens NewViewActivity with the same raw array. Both paths post notification id
 * 0, so a new push replaces the one shown before it.
 */
package com.syrivik.sotaysuckhoe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.syrivik.sotaysuckhoe.Object.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmPushReceiver extends GcmListenerService{


    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // The whole payload is one JSON string under "data"; its inner "data" field is read again
        // below.
        String message = bundle.getString("data");
        Log.d("Push From", from);
        Log.d("Push Messeage", message);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(message);
            if( "package".equals( jsonObject.getString("status"))){
                // Here the inner "data" is a package name, not a post array.
                ChangPackage(jsonObject.getString("data"));
            } else {
                // The raw array string is kept so NewViewActivity can parse the exact same posts
                // again.
                String json = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(json);
                ArrayList<Post> arrayTitle = new ArrayList<Post>();
                // Any post missing one of the four fields throws out of the loop to the outer
                // catch, so the whole message is dropped and no notification is shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Post p = new Post();
                    p.pid = jsonArray.getJSONObject(i).getString("id");
                    p.title = jsonArray.getJSONObject(i).getString("title");
                    p.description = jsonArray.getJSONObject(i).getString("description");
                    p.image = jsonArray.getJSONObject(i).getString("image");
                    Log.e("Title", p.title);
                    arrayTitle.add(p);
                }
                // An empty array produces no notification.
                if (arrayTitle.size() > 0)
                    NewLinkChanel(arrayTitle, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void ChangPackage( String packagename){
        Intent notificatonIntent;

        try {
            notificatonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
            // When no app handles the market: URI, resolveActivity returns null; throwing sends
            // control into the catch, which switches to the web store page.
            if (notificatonIntent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
        } catch (ActivityNotFoundException e) {
            notificatonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
        }
        // FLAG_ONE_SHOT lets the notification's intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificatonIntent,PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder    notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Cập nhật ứng dụng mới")
                .setContentText("Ứng dụng đã cập phiên bản mới\nBạn vui lòng tải ứng dụng mới từ store nhé")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared with NewLinkChanel, so this notice and a post notice replace each other.
        notificationManager.notify(0, notificationBuilder.build());

    }

    private void NewLinkChanel(ArrayList<Post> arrayTitle, String json) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The count appears in both the expanded title and the collapsed title; with 3 posts the
        // lines read "1. <title>", "2. <title>", "3. <title>".
        inboxStyle.setBigContentTitle("Bạn có " + arrayTitle.size() + " bài viết mới đăng tải!");
        for (int i = 0; i < arrayTitle.size(); i++) {
            inboxStyle.addLine((i + 1) + ". " + arrayTitle.get(i).title);
            Log.e("Push title", arrayTitle.get(i).title);
        }

        Intent intent = new Intent(this, NewViewActivity.class);
        intent.putExtra("data", json);


        // CLEAR_TOP removes any activities above an existing NewViewActivity instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // FLAG_UPDATE_CURRENT replaces the "data" extra of a matching pending intent, so tapping
        // opens the newest batch of posts.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Bạn có " + arrayTitle.size() + " bài viết mới đăng tải!")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(inboxStyle)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notification);
    }
}
