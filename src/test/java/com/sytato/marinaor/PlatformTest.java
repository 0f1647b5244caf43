package com.sytato.marinaor;

import static com.sytato.marinaor.Launcher.click;
import static com.sytato.marinaor.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.sytato.marinaor.events.EvaluateJavascriptEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    static final String CLEAR_PAGE = "while(document.firstChild) document.firstChild.remove();";

    @Test
    public void jsPluginIsDownloadedAndInjectedOnPageStartAndFinish() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        String plugin = new String(Files.readAllBytes(new File(PlatformServer.DIR + "plugins/layout-app.js").toPath()));
        File cached = new File(activity.getCacheDir(), "layout-app.js");
        assertEquals(plugin, new String(Files.readAllBytes(cached.toPath())));

        ShadowWebView webView = shadowOf(activity.webView);
        activity.webViewClient.onPageStarted(activity.webView, "https://app.platform.example/sampleresort", null);
        assertEquals("var isRskJsPluginInjected=true;" + plugin, webView.getLastEvaluatedJavascript());
        EventBus.getDefault().post(new EvaluateJavascriptEvent("window.scrollTo(0, 0);"));
        assertEquals("window.scrollTo(0, 0);", webView.getLastEvaluatedJavascript());
        activity.webViewClient.onPageFinished(activity.webView, "https://app.platform.example/sampleresort");
        assertEquals("var isRskJsPluginInjected=true;" + plugin, webView.getLastEvaluatedJavascript());
    }

    @Test
    public void clientChangeLoadsTheNewClientsConfigThenTheLinkOnceThePageIsCleared() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ShadowWebView webView = shadowOf(activity.webView);

        assertTrue(click(activity, "https://app.platform.example/x?new-client-username=otherresort#client-change"));
        assertEquals("otherresort", activity.configFromRsk.username);
        assertFalse(activity.configFromRsk.withJSPlugin);
        assertNull(activity.webViewClient.script);
        assertEquals(CLEAR_PAGE, webView.getLastEvaluatedJavascript());
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("https://app.platform.example/x?new-client-username=otherresort", webView.getLastLoadedUrl());

        // a client that the server does not know (404): an empty config, and the link still loads
        assertTrue(click(activity, "https://app.platform.example/y?new-client-username=nosuchresort#client-change"));
        assertNull(activity.configFromRsk.username);
        assertFalse(activity.configFromRsk.withJSPlugin);
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("https://app.platform.example/y?new-client-username=nosuchresort", webView.getLastLoadedUrl());

        // a client whose plugin the server does not have: no plugin, not the first client's, and the link loads
        assertTrue(click(activity, "https://app.platform.example/z?new-client-username=brokenresort#client-change"));
        assertEquals("", activity.webViewClient.script);
        webView.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("https://app.platform.example/z?new-client-username=brokenresort", webView.getLastLoadedUrl());
    }

    @Test
    public void lastKnownLocationReachesSetvars() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.0583);
        location.setLongitude(0.1312);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        System.clearProperty(PlatformServer.SETVARS);

        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals("40.0583", activity.latitude);
        assertEquals("0.1312", activity.longitude);
        assertTrue(System.getProperty(PlatformServer.SETVARS).contains("lat=40.0583&lng=0.1312&token="));
    }
}
