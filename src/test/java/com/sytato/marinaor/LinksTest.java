package com.sytato.marinaor;

import static com.sytato.marinaor.Launcher.ANDROID_ID;
import static com.sytato.marinaor.Launcher.click;
import static com.sytato.marinaor.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sytato.marinaor.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    static final String DEFAULT_URL = "https://app.platform.example/sampleresort?customapp=1&uuid=" + ANDROID_ID + "&token=";
    static final String NATIVE_URL = "https://app.platform.example/sampleresort?customapp=3&url=";

    static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static Intent extras(String url) {
        return new Intent(Intent.ACTION_MAIN).putExtra("url", url).putExtra("empresa", "sampleresort");
    }

    @Test
    public void launchLinkFromExtrasIsLoadedWhenValidAndFallsBackToTheDefaultUrl() throws Exception {
        MainActivity activity = launch(extras("https://app.platform.example/sampleresort/spa?day=2")).get();
        assertEquals("https://app.platform.example/sampleresort/spa?day=2&token=" + Constants.TOKEN + "&uuid=" + ANDROID_ID,
                loaded(activity));

        activity = launch(extras("https://other.example/sampleresort?day=2")).get();
        assertEquals(DEFAULT_URL + Constants.TOKEN, loaded(activity));
    }

    @Test
    public void deepLinkAtLaunchAndWhileRunningLoadsThePlatformUrlForIt() throws Exception {
        ActivityController<MainActivity> controller =
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/offer?id=5")));
        assertEquals(NATIVE_URL + "https%3A%2F%2Fexample.org%2Foffer%3Fid%3D5&uuid=" + ANDROID_ID + "&token=" + Constants.TOKEN,
                loaded(controller.get()));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/room?n=7")));
        assertEquals(NATIVE_URL + "https%3A%2F%2Fexample.org%2Froom%3Fn%3D7&uuid=" + ANDROID_ID + "&token=" + Constants.TOKEN,
                loaded(controller.get()));
    }

    @Test
    public void eachKindOfLinkIsHandledByTheAppAndAPlainLinkLoadsInTheWebView() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clearNextStartedActivities();

        assertTrue(click(activity, "tel:+34600000000"));
        assertEquals(Intent.ACTION_DIAL, shadow.getNextStartedActivity().getAction());
        assertTrue(click(activity, "sms:+34600000000"));
        assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());
        assertTrue(click(activity, "mailto:desk@sampleresort.example"));
        assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());

        assertTrue(click(activity, "whatsapp://send?text=hola%20mundo"));
        Intent whatsapp = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("hola mundo", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(click(activity, "https://example.org/page#native-browser"));
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/page", browser.getDataString());

        assertTrue(click(activity, "https://app.platform.example/settings#enable-push"));
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.sytato.marinaor", settings.getDataString());

        // Custom Tabs, by the #native-tabs mark and by a domain of the config's urlsToOpenInCustomTabs
        assertTrue(click(activity, "https://example.org/tab#native-tabs"));
        Intent tab = shadow.getNextStartedActivity();
        assertEquals("https://example.org/tab", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertTrue(click(activity, "https://booking.example/room/4"));
        tab = shadow.getNextStartedActivity();
        assertEquals("https://booking.example/room/4", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // an empty entry of the list matches no link
        activity.configFromRsk.urlsToOpenInCustomTabs = "booking.example,,maps.example";
        assertFalse(click(activity, "https://app.platform.example/sampleresort/restaurants"));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void codeScanReturnsTheCodeAndLoadsItInTheOrigin() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        String origin = "https://app.platform.example/p?c=%code%#native-scan-url";

        ShadowActivity.IntentForResult scan = startScan(activity, origin);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, scan.intent).setup().get();
        camera.handleResult(new Result("R42", null, null, BarcodeFormat.QR_CODE));
        assertTrue(camera.isFinishing());
        returnScan(activity, scan, camera);
        // the sampleresort config has the JS plugin on: the URL is loaded directly
        assertEquals("https://app.platform.example/p?c=R42&token=" + Constants.TOKEN + "&uuid=" + ANDROID_ID, loaded(activity));

        // back returns "-1", which changes nothing, and a second scan can start
        scan = startScan(activity, origin.replace("p?", "q?"));
        camera = Robolectric.buildActivity(CameraActivity.class, scan.intent).setup().get();
        camera.onBackPressed();
        returnScan(activity, scan, camera);
        assertTrue(loaded(activity).startsWith("https://app.platform.example/p?c=R42"));
        scan = startScan(activity, origin);

        // the third refusal of the camera permission closes the scanner
        camera = Robolectric.buildActivity(CameraActivity.class, scan.intent).setup().get();
        String[] permissions = {android.Manifest.permission.CAMERA};
        int[] denied = {android.content.pm.PackageManager.PERMISSION_DENIED};
        camera.onRequestPermissionsResult(CameraActivity.PERMISSION_REQUEST_CAMERA, permissions, denied);
        camera.onRequestPermissionsResult(CameraActivity.PERMISSION_REQUEST_CAMERA, permissions, denied);
        assertFalse(camera.isFinishing());
        camera.onRequestPermissionsResult(CameraActivity.PERMISSION_REQUEST_CAMERA, permissions, denied);
        assertTrue(camera.isFinishing());
        assertEquals("-1", shadowOf(camera).getResultIntent().getStringExtra("content"));
    }

    static ShadowActivity.IntentForResult startScan(MainActivity activity, String link) {
        assertTrue(click(activity, link));
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1243, scan.requestCode);
        assertEquals(CameraActivity.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    static void returnScan(MainActivity activity, ShadowActivity.IntentForResult scan, CameraActivity camera) {
        shadowOf(activity).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void urlRulesOfTheContentPlayerAndOfScanResults() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ContentPlayer player = activity.contentPlayer;

        assertTrue(player.validateHost("https://app.platform.example/x"));
        assertThrows(Exception.class, () -> player.validateHost("https://app.webshell.example/x"));
        assertTrue(player.validateUrl("http://app.platform.example/x"));
        assertThrows(Exception.class, () -> player.validateUrl("ftp://app.platform.example/x"));
        assertThrows(Exception.class, () -> player.validateUrl("https://app.platform.example/x?u=javascript:alert(1)"));
        assertThrows(Exception.class, () -> player.validateUrl(null));
        assertEquals("https://a.example/x?customapp=1&token=" + Constants.TOKEN + "&uuid=" + ANDROID_ID,
                player.getUrl("https://a.example/x"));
        assertEquals("https://a.example/x?token=t&uuid=u", player.getUrl("https://a.example/x?token=t&uuid=u"));

        // native-scan-url: a code that is itself a web URL is taken as it is
        scanned(activity, "native-scan-url", "https://app.platform.example/p?c=%code%#native-scan-url", "https://example.org/menu");
        assertEquals("https://example.org/menu?customapp=1&token=" + Constants.TOKEN + "&uuid=" + ANDROID_ID, loaded(activity));
        // native-scan: web URLs are refused
        scanned(activity, "native-scan", "https://app.platform.example/n?c=%code%#native-scan", "www.example.org");
        assertTrue(loaded(activity).startsWith("https://example.org/menu"));
        // without the JS plugin the result goes through the platform URL
        activity.configFromRsk.withJSPlugin = false;
        scanned(activity, "native-scan", "https://app.platform.example/n?c=%code%#native-scan", "R7");
        assertEquals(NATIVE_URL + "https%3A%2F%2Fapp.platform.example%2Fn%3Fc%3DR7&token=" + Constants.TOKEN + "&uuid=" + ANDROID_ID,
                loaded(activity));
    }

    static void scanned(MainActivity activity, String type, String origin, String code) {
        Intent result = new Intent().putExtra("content", code).putExtra("type", type).putExtra("origin", origin);
        activity.onActivityResult(1243, Activity.RESULT_OK, result);
    }
}
