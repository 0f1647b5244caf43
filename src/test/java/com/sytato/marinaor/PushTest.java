package com.sytato.marinaor;

import static com.sytato.marinaor.Launcher.ANDROID_ID;
import static com.sytato.marinaor.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("sytato.custom.app.hotelesmarinador", Context.MODE_PRIVATE);
    }

    @Test
    public void launchWithNotificationsDisabledHasNoTokenAndLoadsAtOnce() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals("", Constants.TOKEN);
        assertEquals("", preferences().getString("token", null));
        assertEquals(LinksTest.DEFAULT_URL, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void launchStoresItsTokenAndARefreshedTokenReplacesItAndReachesMainActivity() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(Constants.TOKEN, preferences().getString("token", null));
        System.clearProperty(PlatformServer.SETVARS);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("refreshed-token");
        assertEquals("refreshed-token", preferences().getString("token", null));
        // MainActivity took the TokenEvent: it sent setvars again
        assertNotNull(System.getProperty(PlatformServer.SETVARS));

        System.clearProperty(PlatformServer.SETVARS);
        service.onNewToken("refreshed-token");
        assertNull(System.getProperty(PlatformServer.SETVARS));
    }

    @Test
    public void messageShowsADialogWhoseVerLoadsTheTargetAndOkOnlyCloses() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        String launchUrl = shadowOf(activity.webView).getLastLoadedUrl();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("url", "https://app.platform.example/sampleresort/offers?id=7");
        data.put("title", "Spa weekend");
        data.put("body", "Two nights with breakfast");
        RemoteMessage message = new RemoteMessage("platform", data, "New offer", "A weekend at the spa");

        service.onMessageReceived(message);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New offer", shadowOf(dialog).getTitle());
        assertEquals("Two nights with breakfast", shadowOf(dialog).getMessage());
        assertEquals("ok", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(launchUrl, shadowOf(activity.webView).getLastLoadedUrl());

        // a data-only message: the title comes from its data
        service.onMessageReceived(new RemoteMessage("platform", data, null, null));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spa weekend", shadowOf(dialog).getTitle());
        assertEquals("Ver", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("https://app.platform.example/sampleresort/offers?id=7&token=" + Constants.TOKEN + "&uuid=" + ANDROID_ID,
                shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(Constants.TOKEN.length() > 0);
    }
}
