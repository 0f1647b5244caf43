package com.sytato.marinaor;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class APIService {

    public static String getApiUrl(String endpoint) {
        return buildApiUrl(endpoint);
    }

    public static String buildApiUrl(String endpoint) {
        return Constants.BASE_URL + "api/" + endpoint;
    }


    public static void sendSetVars(final String lat, final String lng, final String token, final String uuid, final String empresa) {
        final Thread thread = new Thread() {
            @Override
            public void run() {

                try {

                    Uri sytatoVarsUri = Uri.parse(getApiUrl("setvars"))
                            .buildUpon()
                            .appendQueryParameter("lat", lat)
                            .appendQueryParameter("lng", lng)
                            .appendQueryParameter("token", token)
                            .appendQueryParameter("uuid", uuid)
                            .appendQueryParameter("empresa", empresa)
                            .build();


                    URL url = new URL(sytatoVarsUri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.getResponseCode();


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
