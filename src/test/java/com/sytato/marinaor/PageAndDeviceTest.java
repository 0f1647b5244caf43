package com.sytato.marinaor;

import static com.sytato.marinaor.Launcher.launch;
import static com.sytato.marinaor.Launcher.showing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageAndDeviceTest {
    static final String[] FINE_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void pageGeolocationIsAllowedAtOnceWithThePermissionOrAfterTheUsersAnswer() throws Exception {
        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback page = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        shadowOf(activity.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.example", page);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(answers.isEmpty());
        activity.onRequestPermissionsResult(1001, FINE_LOCATION, new int[]{PackageManager.PERMISSION_DENIED});

        activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        shadowOf(activity.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://b.example", page);
        activity.onRequestPermissionsResult(1001, FINE_LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});

        shadowOf(activity.getApplication()).grantPermissions(FINE_LOCATION);
        shadowOf(activity.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://c.example", page);
        assertEquals(List.of("https://a.example false false", "https://b.example true false", "https://c.example true false"), answers);
    }

    static final WebChromeClient.FileChooserParams FILE_CHOOSER = new WebChromeClient.FileChooserParams() {
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"*/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
    };

    /** The browser engine's part: the WebView provider reads the chooser's result. */
    static void installWebViewProvider(Object provider) throws Exception {
        Field instance = WebViewFactory.class.getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        instance.set(null, provider);
    }

    static Object webViewProvider() {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class}, (proxy, method, args) ->
                (int) args[0] == Activity.RESULT_OK && args[1] != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        return Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics);
    }

    @Test
    public void fileChooserHandsThePickedFileOrNullToThePage() throws Exception {
        installWebViewProvider(webViewProvider());
        try {
            chooseFiles();
        } finally {
            installWebViewProvider(null);
        }
    }

    void chooseFiles() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        ValueCallback<Uri[]> firstCallback = first::add;
        ValueCallback<Uri[]> secondCallback = second::add;

        assertTrue(chrome.onShowFileChooser(activity.webView, firstCallback, FILE_CHOOSER));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SELECT_FILE, chooser.requestCode);
        // a new chooser cancels the earlier one's callback
        assertTrue(chrome.onShowFileChooser(activity.webView, secondCallback, FILE_CHOOSER));
        assertEquals(1, first.size());
        assertNull(first.get(0));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, second.get(0));

        assertTrue(chrome.onShowFileChooser(activity.webView, firstCallback, FILE_CHOOSER));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(first.get(1));

        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.webView, firstCallback, FILE_CHOOSER));
        assertEquals("Cannot open file chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkJobShowsTheNoNetworkLayoutOfflineAndTheWebViewBackOnline() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        String launchUrl = shadowOf(activity.webView).getLastLoadedUrl();
        activity.webViewClient.onPageStarted(activity.webView, launchUrl, null);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("webview", showing(activity));

        // the job scheduler runs the job that MainActivity scheduled
        Application application = RuntimeEnvironment.getApplication();
        NetworkSchedulerService service = Robolectric.buildService(NetworkSchedulerService.class).create().get();
        service.onStartJob(null);
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("no-network layout", showing(activity));
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());

        activity.webView.loadUrl("about:blank"); // to see the launch URL load again
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("webview", showing(activity));
        assertEquals(View.INVISIBLE, activity.noNetworkLayout.getVisibility());
        assertEquals(launchUrl, shadowOf(activity.webView).getLastLoadedUrl());

        service.onStopJob(null);
        assertFalse(shadowOf(application).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == service.connectivityReceiver));
    }

    @Test
    public void jsBridgeSetsTheStatusBarColourOrALightStatusBar() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        JavaScriptInterfaceBridge bridge =
                (JavaScriptInterfaceBridge) shadowOf(activity.webView).getJavascriptInterface("SytatoHandler");

        bridge.setStatusBarColor("#336699");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Color.parseColor("#336699"), activity.getWindow().getStatusBarColor());
        bridge.setStatusBarGrey();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void backKeyGoesBackInTheWebViewOrFinishes() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        shadowOf(activity.webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanTokenIsTheHexMd5OfTheBoundIds() {
        // md5sum of "12-/-abc-/-sytato-/-app"
        assertEquals("eab459a1698007afd88460639341ef75", SecurityUtils.generateToken("12", "abc"));
        // all the UTF-8 bytes are hashed, and a leading zero stays
        assertEquals("01693b5ab93983c12c434c95eabe8491", SecurityUtils.generateToken("12", "habitaci\u00f3n1"));
    }
}
