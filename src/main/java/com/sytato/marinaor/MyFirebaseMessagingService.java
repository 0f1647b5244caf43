package com.sytato.marinaor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        Log.d(Constants.LOG, "From: " + remoteMessage.getFrom());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Log.d(Constants.LOG, "Notification Message Body: " + (notification != null ? notification.getBody() : null));

        Intent i = new Intent(getBaseContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (remoteMessage.getData().get("url") != null) {
            String url = remoteMessage.getData().get("url");
            String title = notification != null ? notification.getTitle() : remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");

            i.putExtra("target_url", url);
            i.putExtra("title", title);
            i.putExtra("body", body);

            Log.d(Constants.LOG, "Notification Message url: " + url);
            Log.d(Constants.LOG, "Notification Message data title: " + title);
            Log.d(Constants.LOG, "Notification Message data body: " + body);
        }

        if (remoteMessage.getData().get("message") != null) {
            String message = remoteMessage.getData().get("message");
            Log.d(Constants.LOG, "Notification Message Body: " + message);
        }
        EventBus.getDefault().post(new NotificationRecievedEvent(i));
    }

    //this method is called when the token is generated

    @Override
    public void onNewToken(String token) {
        Log.d(Constants.LOG, "Refreshed token: " + token);

        //store the token when it is not the stored one
        SharedPreferences sharedPreferences =getSharedPreferences("sytato.custom.app."+Constants.COMPANY, MODE_PRIVATE);

        if(!token.equals(sharedPreferences.getString("token", null))) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("token", token);
            editor.commit();
            EventBus.getDefault().post(new TokenEvent());
        }

    }

}
