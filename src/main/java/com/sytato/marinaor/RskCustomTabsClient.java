package com.sytato.marinaor;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.sytato.marinaor.plugins.PluginsLoader;

public class RskCustomTabsClient {
    public static volatile RskCustomTabsClient instance;
    public final Context context;
    public CustomTabsServiceConnection serviceConnection;
    public CustomTabsSession session;
    public RskCustomTabsClient(Context context){
        this.context = context;
        this.connectCustomTabsService();
    }
    public static RskCustomTabsClient getInstance(Context context) {
        if (null != instance) {
            return instance;
        }
        synchronized (PluginsLoader.class) {
            if (null == instance) {
                instance = new RskCustomTabsClient(context);
            }
            return instance;
        }
    }
    public void connectCustomTabsService() {
        serviceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(
                    ComponentName componentName,
                    CustomTabsClient customTabsClient
            ) {
                session = createCustomTabSession(customTabsClient);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", serviceConnection);
    }
    public CustomTabsSession createCustomTabSession(CustomTabsClient client) {
        client.warmup(0);
        // Create callback to receive navigation events
        CustomTabsCallback callback = new CustomTabsCallback() {
            @Override
            public void onNavigationEvent(int navigationEvent, Bundle bundle) {
                Log.i("CTB-onNavigationEvent", String.valueOf(navigationEvent));
                super.onNavigationEvent(navigationEvent, bundle);
            }

            @Override
            public void onPostMessage(@NonNull String message, Bundle extras) {
                Log.i("CTB-onPostMessage", message);
                super.onPostMessage(message, extras);
            }
        };
        return client.newSession(callback);
    }
    public void launchUrl(Uri urlUri) {
        openCustomTabs(urlUri);
    }
    public void onDestroy() {
        if(this.serviceConnection != null){
            context.unbindService(serviceConnection);
        }
    }
    public void openCustomTabs(Uri urlUri) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(this.session);
        builder.setShowTitle(true);
        builder.setInstantAppsEnabled(true);
        builder.setUrlBarHidingEnabled(true);
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, urlUri);
    }
}
