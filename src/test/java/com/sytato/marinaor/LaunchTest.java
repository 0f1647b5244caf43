package com.sytato.marinaor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchLoadsTheClientPageWithItsConfigAndHidesTheSplashAfterPageStart() throws Exception {
        System.clearProperty(PlatformServer.SETVARS);
        ActivityController<MainActivity> controller = Launcher.launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();

        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), Constants.TOKEN);
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertEquals("https://app.platform.example/sampleresort?customapp=1&uuid=" + Launcher.ANDROID_ID
                + "&token=" + Constants.TOKEN, url);
        String userAgent = activity.webView.getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.startsWith("SampleResortApp Mozilla/"));
        assertTrue(userAgent, userAgent.endsWith(" rktwebview=android-1.23.8 "));
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("default"));
        assertEquals(1, activity.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        assertTrue(System.getProperty(PlatformServer.SETVARS).contains("lat=&lng=&token=" + Constants.TOKEN
                + "&uuid=" + Launcher.ANDROID_ID + "&empresa=sampleresort"));

        // the config's eventNameToHideSplash is page-start, its delay 1500 ms
        assertEquals("splash", Launcher.showing(activity));
        assertNotNull(activity.tempScreen.getDrawable());
        activity.webViewClient.onPageStarted(activity.webView, url, null);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals("splash", Launcher.showing(activity));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("webview", Launcher.showing(activity));

        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
