package com.sytato.marinaor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.sytato.marinaor.plugins.PluginsLoader;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import platform.PlatformServer;

/**
 * The app's start. Android is Robolectric here: this launches the real MainActivity in a
 * Robolectric sandbox and does the phone's part and no more: the device's ANDROID_ID, Chrome
 * absent, the launch intent from the command line and one page-load event from the browser.
 * Arguments: data=LINK (intent data), url=LINK and empresa=CLIENT (intent extras).
 */
public class Launcher {
    public static final String ANDROID_ID = "8c2f6e0d4b1a9375";

    public static void main(String[] args) {
        System.setProperty("launcher.args", String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A user's launch on a freshly started app process, with the device's part done first. */
    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        PlatformServer.start();
        // the statics of the last launch in this sandbox go, as with a new process
        PluginsLoader.instance = null;
        RskCustomTabsClient.instance = null;
        Constants.TOKEN = "";
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);

        Application application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // no Chrome on this device
        shadowOf(application).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The browser's part when the page follows a link. */
    public static boolean click(MainActivity activity, String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        return activity.webViewClient.shouldOverrideUrlLoading(activity.webView, request);
    }

    public static String showing(MainActivity activity) {
        return activity.tempScreen.getVisibility() == View.VISIBLE ? "splash"
                : activity.webView.getVisibility() == View.VISIBLE ? "webview"
                : activity.noNetworkLayout.getVisibility() == View.VISIBLE ? "no-network layout" : "nothing";
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            for (String arg : System.getProperty("launcher.args", "").split("\n")) {
                int equals = arg.indexOf('=');
                if (arg.startsWith("data=")) {
                    intent.setData(Uri.parse(arg.substring(equals + 1)));
                } else if (equals > 0) {
                    intent.putExtra(arg.substring(0, equals), arg.substring(equals + 1));
                }
            }
            MainActivity activity = launch(intent).get();
            String loaded = shadowOf(activity.webView).getLastLoadedUrl();
            System.out.println("loaded: " + loaded);
            System.out.println("user agent: " + activity.webView.getSettings().getUserAgentString());
            System.out.println("showing: " + showing(activity));

            activity.webViewClient.onPageFinished(activity.webView, loaded);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            System.out.println("after the page-load event, showing: " + showing(activity));
        }
    }
}
