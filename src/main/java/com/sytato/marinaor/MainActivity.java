/*
 * Hosts one full-screen WebView that shows a remote web app and connects it to native features
 * through EventBus subscribers. onCreate first waits for a worker thread that loads an RskConfig
 * and, when asked, downloads a JS plugin into the cache dir. initializeUi then builds the WebView,
 * its clients and the JavaScript bridge. It picks a launch URL at once when notifications are off,
 * or once the push-token request settles. Page, network, scan, notification and token events
 * arrive on the onEvent methods, which switch among the splash image, the WebView and the
 * no-network layout. The uuid, Constants.TOKEN and location strings are shared state read whenever
 * URLs and server calls are built.
 */
package com.sytato.marinaor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.sytato.marinaor.camera.CameraActivity;
import com.sytato.marinaor.events.CameraScanEvent;
import com.sytato.marinaor.events.ClientChangeEvent;
import com.sytato.marinaor.events.EvaluateJavascriptEvent;
import com.sytato.marinaor.events.OnActivityResultEvent;
import com.sytato.marinaor.events.PageLoadFinishEvent;
import com.sytato.marinaor.events.PageStartEvent;
import com.sytato.marinaor.plugins.PluginsLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends Activity  {

    public WebView webView;

    /**
     * Decimal strings filled by fetchLastLocation. They stay empty until a last-known location
     * arrives and are passed as they are to APIService.sendSetVars.
     */
    public String longitude = "";
    public String latitude = "";

    /**
     * ANDROID_ID, set in initializeUi before ContentPlayer is built. It is appended to the
     * default, deep-link and notification URLs.
     */
    public String uuid = "";
    public String mac = "";

    /**
     * Starts true, so hideSplashScreen shows the WebView unless a NoInternetEvent has already set
     * it false. InternetBackEvent sets it true again.
     */
    public boolean isConnected = true;
    /**
     * Set once inside hideSplashScreen's delayed task, so later hide requests do nothing.
     * InternetBackEvent is ignored while this is false.
     */
    public boolean isSplashHidden = false;

    /**
     * Set by PageLoadFinishEvent. While it is false, InternetBackEvent retries resolveLaunchUrl so
     * a launch that failed offline gets another try.
     */
    public boolean isPageLoaded = false;

    public LinearLayout noNetworkLayout;
    public ImageView tempScreen;

    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * The page's pending file-chooser callback. At most one is held at a time, and it is cleared
     * after onActivityResult delivers a value.
     */
    public ValueCallback<Uri[]> uploadMessage;


    /**
     * Starts as a default RskConfig and is replaced by loadConfigInBackground. withJSPlugin,
     * username, customUserAgentAndroid, splashHideMillisDelayAfterEvent and eventNameToHideSplash
     * are read from it later.
     */
    public RskConfig configFromRsk = new RskConfig();

    public SytatoWebViewClient webViewClient;
    public ContentPlayer contentPlayer;

    public FusedLocationProviderClient locationClient;

    /**
     * Locked while the splash or the no-network screen shows. hideSplashScreen and
     * InternetBackEvent release it to SCREEN_ORIENTATION_USER.
     */
    public final int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Cache path of the downloaded plugin, or null when there is no plugin or the download threw.
     * readJsPluginSource turns null into an empty source.
     */
    public String jsPluginPath = null;



    /**
     * Shows a dialog for an intent carrying a target_url extra, titled with its title and body
     * extras. "Ver" loads the URL through contentPlayer and "ok" only dismisses. It returns early
     * when there is no webView yet or when isInitialized is true.
     */
    public final void showTargetUrlDialog() {
        if (webView == null) {
            return;
        }
        if (isInitialized){
            return;
        }
        // EventBus subscribers run on the posting thread, so the dialog work is moved to the UI
        // thread.
        this.runOnUiThread(
            new Runnable() {



                private void openUrlAndDismiss(String url, DialogInterface dialog, int which) {
                    contentPlayer.loadNotificationUrl(url);
                    dialog.dismiss();
                }

                private void dismissDialog(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

                @Override
                public void run() {
                    if (getIntent().hasExtra("target_url")) {
                        tempScreen.setVisibility(View.INVISIBLE);
                        String targetUrl = getIntent().getStringExtra("target_url");
                        if (targetUrl != null) {
                            // Adds token and uuid with the right separator. For example,
                            // …/offer?id=7 becomes …/offer?id=7&token=T&uuid=U, while …/offer
                            // becomes …/offer?token=T&uuid=U.
                            if (targetUrl.contains("?")) {
                                targetUrl += "&token=" + Constants.TOKEN + "&uuid=" + uuid;
                            } else {
                                targetUrl += "?token=" + Constants.TOKEN + "&uuid=" + uuid;
                            }
                        }

                        // Skips the dialog while the activity is finishing, so no window is
                        // attached to an activity that is going away.
                        if (!isFinishing()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getIntent().getStringExtra("title"));
                            builder.setMessage(getIntent().getStringExtra("body"));

                            // targetUrl is reassigned above, so it is copied into an effectively
                            // final local that the lambda may capture.
                            String currentUrl = targetUrl;
                            builder.setPositiveButton("Ver",
                                    (dialog, which) -> openUrlAndDismiss(currentUrl, dialog, which));
                            builder.setNegativeButton("ok",
                                    (dialog, which) -> dismissDialog(dialog, which));

                            AlertDialog dialog = builder.create();
                            // The dialog can only close through one of its two buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();

                        }
                    }
                }
            }

        );
    }




    /**
     * Reads configFromRsk and jsPluginPath, so it must run after loadConfigInBackground has
     * returned. Without the plugin flag the client gets null; with it, a missing file yields an
     * empty string instead.
     */
    public final void initWebViewClient() {
        String jsPluginSource = null;
        if (this.configFromRsk.withJSPlugin) {
            jsPluginSource = readJsPluginSource(jsPluginPath);
        }
        webViewClient = new SytatoWebViewClient(
                jsPluginSource,
                MainActivity.this,
                this.configFromRsk.username,
                PluginsLoader.getInstance(this));
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Writes to the same private preference file that getStoredPreference reads. commit() persists
     * synchronously before returning, so an immediate read sees the value.
     */
    public final void savePreference(String name, String value) {
        SharedPreferences preferences = getSharedPreferences("sytato.custom.app.hotelesmarinador", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.commit();
    }


    /**
     * Set false at the end of initializeUi. showTargetUrlDialog proceeds only while it is false.
     */
    public boolean isInitialized;
    /**
     * Order matters here. The layout must be set before findViewById, uuid before ContentPlayer
     * and any URL, and the web view client after the config load. The WebView stays hidden behind
     * the splash image until hideSplashScreen or an internet event swaps the views.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initializeUi() {

        setContentView(R.layout.activity_main);

        createNotificationChannel();

        tempScreen = findViewById(R.id.tempscreen);
        noNetworkLayout = findViewById(R.id.noNetworkLayout);

        uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // schedule the internet status check
        scheduleJob();


        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setGeolocationEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);


        // Pages cannot read local files through file: URLs.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Keeps page text at its CSS size whatever the system font scale is.
        webView.getSettings().setTextZoom(100);

        // Appends an app marker with the build's version name and a trailing space to the stock
        // user agent.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " rktwebview=android-" + BuildConfig.VERSION_NAME + " ");

        // Runs after the marker is appended, so %useragent% in the custom template expands to the
        // already-marked string.
        if (configFromRsk.customUserAgentAndroid != null) {
            applyUserAgent(configFromRsk.customUserAgentAndroid);
        }

        // initialize content player
        this.contentPlayer = new ContentPlayer(uuid, webView);

        // pages get geolocation only when the location permission is given
        webView.setWebChromeClient(new WebChromeClient() {
            // On M and later without fine location, it asks for the permission only when no
            // rationale is due. It stores origin and callback so onRequestPermissionsResult (code
            // 1001) can answer the page; when a rationale is due, this method neither requests nor
            // answers. Below M, permissions are granted at install. The final false means the
            // grant is not retained.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
                        // save state for async response
                        geolocationOrigin = origin;
                        geolocationCallback = callback;

                    }
                } else {
                    // permissions are given
                    callback.invoke(origin, true, false);
                }

            }

            @Override
            public boolean onShowFileChooser(final WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // cancel any pending callback
                if(uploadMessage != null) {
                    // Null tells the earlier page request it was cancelled, so it does not wait
                    // forever.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    // Returning true promises the callback will be answered later in
                    // onActivityResult. When no activity handles the intent, the callback is
                    // dropped and false tells WebView no chooser was shown.
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getApplicationContext(), "Cannot open file chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        });

        initWebViewClient();



        // Page scripts reach the bridge through a global object of this name. This only works
        // because JavaScript is enabled above.
        webView.addJavascriptInterface(new JavaScriptInterfaceBridge(this, webView), "SytatoHandler");

        // launch plugin logic with reference to this activity
        PluginsLoader.getInstance(this);


        // enable hardware layer
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Third-party cookies are allowed for this WebView only.
        CookieManager cookieManager = CookieManager.getInstance();
        if(cookieManager != null)
            cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Initial state: the splash image is visible, the WebView and no-network layout are
        // hidden, and the screen stays portrait until the splash is hidden.
        tempScreen.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        noNetworkLayout.setVisibility(View.INVISIBLE);

        setRequestedOrientation(defaultOrientation);

        // With notifications on, the launch URL waits for fetchFcmToken's result. With them off,
        // the stored token is cleared and the launch URL resolves at once with Constants.TOKEN as
        // it stands.
        if(notificationsEnabled()) {
            fetchFcmToken();
        }
        else {
            savePreference("token", "");

            resolveLaunchUrl();
        }

        // checkLocationPermission may start a request (code 1000) and return false.
        // onRequestPermissionsResult handles only 1001, so no location is fetched on this launch
        // in that case.
        if (this.checkLocationPermission()) {
            fetchLastLocation();
        }

        isInitialized = false;
        fetchInstallReferrer();
    }

    /**
     * Job id 0 means a new schedule replaces any pending job with that id. A zero override
     * deadline runs it as soon as possible, and NETWORK_TYPE_NONE puts no network condition on it,
     * so it runs offline too.
     */
    public final void scheduleJob() {
        JobInfo jobInfo = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
                .setOverrideDeadline(0)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .build();
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    /**
     * Replaces every %useragent% with the current agent. For example, "MyShell %useragent%"
     * becomes "MyShell " followed by the stock agent plus the app marker.
     */
    public final void applyUserAgent(String rawUserAgent) {
        String defaultUserAgentRaw = webView.getSettings().getUserAgentString();
        String finalUserAgent = rawUserAgent.replace("%useragent%", defaultUserAgentRaw);
        webView.getSettings().setUserAgentString(finalUserAgent);
    }

    /**
     * Returns true when fine location is granted, or when a rationale is due (no request is made
     * then, and fetchLastLocation rechecks and stops). Otherwise it requests the permission with
     * code 1000 and returns false.
     */
    public boolean checkLocationPermission()
    {
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) )
                return true;
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                return false;
            }
        } else {
            return true;
        }

    }

    /*
        To download JS Plugin
     */
    public String downloadJSPlugin(
            RskConfig config
    ) throws IOException {
        // Copies config.rskPluginJsUrl into a fixed file in the cache dir and returns its absolute
        // path. Any IOException propagates to loadConfigInBackground, which then leaves
        // jsPluginPath null.
        int count;
        URL pluginUrl = new URL(config.rskPluginJsUrl);
        URLConnection connection = pluginUrl.openConnection();
        connection.connect();

        // download the file
        InputStream inputStream = new BufferedInputStream(
                pluginUrl.openStream(), 8192);

        // A fixed name means each download overwrites the last one.
        String destinationPath = this.getCacheDir().getAbsoluteFile().toString() + "/" + "layout-app.js";
        OutputStream outputStream = new FileOutputStream(destinationPath);
        byte data[] = new byte[1024];

        // read returns -1 at end of stream. Only count bytes are written, so a short final chunk
        // is not padded with stale buffer bytes.
        while ((count = inputStream.read(data)) != -1) {
            // writing data to file
            outputStream.write(data, 0, count);
        }

        // flushing output
        outputStream.flush();

        // closing streams
        outputStream.close();
        inputStream.close();
        return destinationPath;
    }

    /**
     * Posts the swap after delay milliseconds on the calling thread's looper. The isSplashHidden
     * check inside the task lets only the first posted task act. isConnected decides whether the
     * WebView or the no-network layout appears, and orientation is then unlocked.
     */
    public void hideSplashScreen(Integer delay) {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isSplashHidden) {
                    isSplashHidden = true;
                    tempScreen.setVisibility(View.INVISIBLE);
                    if (isConnected) {
                        webView.setVisibility(View.VISIBLE);
                        noNetworkLayout.setVisibility(View.INVISIBLE);
                    }
                    else {
                        webView.setVisibility(View.INVISIBLE);
                        noNetworkLayout.setVisibility(View.VISIBLE);
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        }, delay);
    }

    /**
     * Reflects the user's app-level notification toggle, not the permission for a single channel.
     */
    public final boolean notificationsEnabled() {
        boolean res = NotificationManagerCompat.from(this).areNotificationsEnabled();
        Log.i(Constants.LOG, "user has enabled push notifications = " + res);
        return res;
    }

    /**
     * Channels exist from API 26. Creating one again with the same id does not add a second
     * channel.
     */
    public final void createNotificationChannel()
    {
        // Create channel to show notifications.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_channel_id);
            String channelName = getString(R.string.default_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Every result is first posted on EventBus for other subscribers. The file-chooser code and
     * the camera-scan code 1243 are then handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new OnActivityResultEvent(
                requestCode,
                resultCode,
                data
        ));
        if (requestCode == REQUEST_SELECT_FILE) {
            if(uploadMessage == null) return;
            // parseResult yields the chosen Uris, or null when the user cancelled.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }


        // 1243 matches the CameraScanEvent handler. Clearing isCameraScanning allows the next
        // scan.
        if (requestCode == 1243) {
            isCameraScanning = false;
            String codeContent = data.getStringExtra("content");
            String fullUrl = data.getStringExtra("origin");
            String scanType = data.getStringExtra("type");

            if (codeContent.equalsIgnoreCase("-1")) {
                // no code, return with no effect
                return;
            }

            // The origin URL, without its marker fragment, is a template. For example, origin
            // …/find?c=%code%#native-scan-url with content A12 gives …/find?c=A12, while content
            // that begins with http is used as it is.
            if (scanType != null && scanType.equalsIgnoreCase("native-scan-url")) {
                String baseNativeUrl = fullUrl.replace("#native-scan-url", "");
                if (!(codeContent.startsWith("http") || codeContent.startsWith("https"))) {
                    codeContent = baseNativeUrl.replace("%code%", codeContent);
                }
                fullUrl = codeContent;
            }
            else if (scanType != null && scanType.equalsIgnoreCase("native-scan")) {
                String baseNativeUrl = fullUrl.replace("#native-scan", "");
                if (codeContent.startsWith("http") || codeContent.startsWith("https") || codeContent.startsWith("www")) {
                    // web urls are not accepted for native scans
                    return;
                }

                codeContent = baseNativeUrl.replace("%code%", codeContent);
                fullUrl = codeContent;
            }

            // With the plugin, the resolved URL loads directly. Without it, the URL is
            // form-encoded (a space becomes +, ":" becomes %3A) and passed as the url parameter of
            // the app page with customapp=3.
            if (configFromRsk.withJSPlugin) {
                Log.i(Constants.LOG, "LoadUrlCaller4");
                contentPlayer.loadScannedUrl(fullUrl);
            }
            else {
                try {
                    fullUrl = URLEncoder.encode(fullUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                String nativeParsedUrl ="https://app.platform.example/sampleresort?customapp=3&url=" + fullUrl;
                contentPlayer.loadNativeParsedUrl(nativeParsedUrl);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * loadConfigInBackground blocks until its thread ends, so initializeUi sees the final
     * configFromRsk and jsPluginPath.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadConfigInBackground("sampleresort");
        initializeUi();
    }

    @Override
    public void onDestroy() {
        // Registration happens in onStart and is undone only here, so events still arrive while
        // the activity is stopped.
        PluginsLoader.getInstance(this).destroy();
        webViewClient.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEvent(PageLoadFinishEvent event) {
        // Always hides the splash after the configured delay, whatever event name is configured.
        // If PageStartEvent already posted a hide, only the first task to run has any effect.
        hideSplashScreen(getSplashHideDelay());
        isPageLoaded = true;
    }

    // handle back press.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the WebView history first and finishes the activity when there is
        // none. Returning true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() still returns the launch intent and later
        // resolveLaunchUrl calls will not see this link.
        if (intent.getData() != null) {
            try {
                openDeepLink(intent.getData().toString());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * For example, splashHideMillisDelayAfterEvent 500 gives 500. A null config or field gives 0.
     */
    public final Integer getSplashHideDelay() {
        Integer delay = 0;
        if (this.configFromRsk != null) {
            Integer delayFromConfig = this.configFromRsk.splashHideMillisDelayAfterEvent;
            if (delayFromConfig != null) {
                delay = delayFromConfig;
            }
        }

        return delay;
    }

    /**
     * Held between the geolocation prompt and the permission result, and not cleared after use.
     */
    public String geolocationOrigin;
    public GeolocationPermissions.Callback geolocationCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // An empty grantResults, as happens when the request is interrupted, counts as denied.
            boolean allowed = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (geolocationCallback != null) {
                // report the user's choice to the page
                geolocationCallback.invoke(geolocationOrigin, allowed, false);
            }
            
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber registers twice, and onStart runs again after
        // every stop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final String getStoredPreference(String name, String otherwise) {
        SharedPreferences preferences = getSharedPreferences("sytato.custom.app.hotelesmarinador", MODE_PRIVATE);
        return preferences.getString(name, otherwise);
    }

    /*
    fetch the push token from firebase
     */
    public final void fetchFcmToken() {

        // Seeds Constants.TOKEN from the stored token, so URLs built before the task completes
        // carry the last saved one. On failure the stored token is cleared and the launch URL
        // resolves directly. On success the new token is stored and sent with the location, and
        // TokenEvent triggers resolveLaunchUrl.
        Constants.TOKEN = getStoredPreference("token", "");

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    savePreference("token", "");

                    resolveLaunchUrl();
                    Log.i(Constants.LOG, "Fetching FCM registration token failed", task.getException());
                    return;
                } else {
                    String token = task.getResult();
                    savePreference("token", "");
                    Constants.TOKEN = token;
                    APIService.sendSetVars(latitude, longitude, token, uuid, "sampleresort");
                    Log.i(Constants.LOG, "fetchFirebaseToken = " + token, task.getException());
                    boolean isTokenSet = token.equals(getStoredPreference("token", null));
                    if (!isTokenSet) {
                        savePreference("token", token);
                    }
                    EventBus.getDefault().post(new TokenEvent());
                }
            }
        });

    }

    /**
     * Does a blocking request, so it must run off the main thread. A 200 body is parsed by Gson
     * into RskConfig, any other status yields a default RskConfig, and connection errors throw
     * IOException.
     */
    public final RskConfig fetchRemoteConfig(String username) throws IOException {
        URL url = new URL("https://api.platform.example/api/config/" + username);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        if (conn.getResponseCode() == 200) {
            InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
            return new Gson().fromJson(inputStreamReader, RskConfig.class);
        } else {
            return new RskConfig();
        }
    }

    /**
     * A null path gives an empty string, and so does any read error. Otherwise the file content is
     * returned prefixed with a statement that defines isRskJsPluginInjected, so the injected
     * script starts by setting that global. Bytes are turned into text with the platform default
     * charset.
     */
    public final String readJsPluginSource(
            String filePath
    ) {
        try {
            if (filePath == null) {
                // the plugin download failed
                return "";
            }
            InputStream inputStream = new FileInputStream(filePath);

            int available = inputStream.available();
            byte[] fileContent = new byte[available];
            inputStream.read(fileContent);
            inputStream.close();

            ByteArrayOutputStream writer = new ByteArrayOutputStream();

            String rskPluginLoadedSentinel = "var isRskJsPluginInjected=true;";
            writer.write(rskPluginLoadedSentinel.getBytes());
            writer.write(fileContent);

            return writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public final void fetchLastLocation() {
        // Gets the fused provider's last known location without a new request. It returns early
        // when neither fine nor coarse location is granted. The listener is tied to this
        // activity's lifecycle, and a null location leaves the strings as they were.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationClient
                .getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            latitude  = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                            APIService.sendSetVars(latitude, longitude, Constants.TOKEN, uuid, "sampleresort");
                        }
                    }
                });
    }


    /**
     * Posts to the main looper, so any thread may call it. Color.parseColor takes forms such as
     * "#1A2B3C" or "#801A2B3C" and throws on anything else.
     */
    public void setStatusBarColor(String hexColor) {
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            public void run() {
                getWindow().setStatusBarColor(Color.parseColor(hexColor));
            }
        });
    }

    public void setStatusBarGrey() {
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            public void run() {
                // Sets the flag outright instead of OR-ing it, so other system UI flags on the
                // decor view are cleared.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        });
    }



    public final void fetchInstallReferrer() {
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    /**
     * Network access is not allowed on the main thread, so the work runs on a new thread, but join
     * makes the caller wait until it ends. If fetchRemoteConfig throws, configFromRsk and
     * jsPluginPath keep their previous values. If only the download throws, the new config stays
     * with a null path.
     */
    public final void loadConfigInBackground(String username) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    configFromRsk = fetchRemoteConfig(username);
                    jsPluginPath = null;
                    if (configFromRsk.withJSPlugin) {
                        jsPluginPath = downloadJSPlugin(configFromRsk);
                    }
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

    public final void openDeepLink(String deeplink) throws Exception {
        String deepLinkEncoded = URLEncoder.encode(deeplink, "UTF-8");
        String deepLinkUrl ="https://app.platform.example/sampleresort?customapp=3&url=" + deepLinkEncoded + "&uuid=" + uuid + "&token=" + Constants.TOKEN;
        contentPlayer.loadDeepLink(deepLinkUrl);
    }

    public final void loadDefaultUrl() {
        String defaultUrl = "https://app.platform.example/sampleresort?customapp=1&uuid=" + uuid + "&token=" + Constants.TOKEN;
        contentPlayer.loadDefaultUrl(defaultUrl);
    }

    /**
     * Priority goes first to a url extra whose empresa extra matches the fixed username, which
     * loads as it is. Next comes the intent's data as a deep link, and last the default URL. Any
     * exception falls back to the default URL.
     */
    public final void resolveLaunchUrl() {
        try {

            String customAppUrl = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                customAppUrl = getIntent().getExtras().getString("url");
            }

            String customAppUsername = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                customAppUsername = getIntent().getExtras().getString("empresa");
            }

            boolean hasDeepLinkFromLaunch = (getIntent() != null && getIntent().getData() != null);

            if (customAppUrl != null && "sampleresort".equals(customAppUsername)) {
                contentPlayer.loadCustomAppUrl(customAppUrl);
            }
            else if (hasDeepLinkFromLaunch) {
                openDeepLink(getIntent().getData().toString());
            }
            else {
                loadDefaultUrl();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            loadDefaultUrl();
        }
    }

    @Subscribe
    public void onEvent(PageStartEvent event) {
        // Hides the splash at page start only when the config names "page-start". Otherwise only
        // PageLoadFinishEvent hides it.
        if (configFromRsk != null && configFromRsk.eventNameToHideSplash.equals("page-start")) {
            hideSplashScreen(getSplashHideDelay());
        }
    }

    @Subscribe
    public void onEvent(EvaluateJavascriptEvent event) {
        // Fire-and-forget, because the null callback discards the script's result.
        webView.evaluateJavascript(event.getJsToEvaluate(), null);
    }

    @Subscribe
    public void onEvent(NoInternetEvent event) {
        tempScreen.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        // The second call overrides the first, so NOSENSOR is the orientation that takes effect.
        // Clearing isConnected makes a later splash hide show the no-network layout.
        setRequestedOrientation(defaultOrientation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        isConnected = false;
    }

    @Subscribe
    public void onEvent(InternetBackEvent event) {
        // Ignored until the splash has been hidden. Coming back from a disconnect, the view swap
        // is posted 10 ms later; otherwise it happens at once.
        if (isSplashHidden) {
            if (!isConnected) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tempScreen.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        noNetworkLayout.setVisibility(View.INVISIBLE);
                    }
                }, 10);
            }
            else {
                tempScreen.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.INVISIBLE);
            }
            if (!isPageLoaded) {
                resolveLaunchUrl();
            }

            isConnected = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Subscribe
    public void onEvent(NotificationRecievedEvent event) {
        // Replaces the activity's intent, so showTargetUrlDialog and any later resolveLaunchUrl
        // read the notification's extras.
        setIntent(event.getIntent());
        showTargetUrlDialog();
    }

    @Subscribe
    public void onEvent(TokenEvent event) {
        // Posted after a successful token fetch. It loads the launch URL, which now carries the
        // new token, and reports the token with the current location.
        resolveLaunchUrl();
        APIService.sendSetVars(latitude, longitude, Constants.TOKEN, uuid, "sampleresort");
    }

    /**
     * True from the moment CameraActivity is started until result 1243 arrives.
     */
    public boolean isCameraScanning = false;

    @Subscribe
    public void onEvent(CameraScanEvent event) {
        String maybeScanType = event.type();

        // Both type and content must be present. Only one CameraActivity is started at a time, and
        // its result is handled in onActivityResult under 1243.
        if (maybeScanType == null) return;
        String maybeCodeContent = event.content();
        if (maybeCodeContent == null) return;

        if (isCameraScanning) {
            // do not try to spawn replicated instances of camera
            return;
        }

        isCameraScanning = true;
        Intent intent = new Intent(getBaseContext(), CameraActivity.class);
        intent.putExtra("content", maybeCodeContent);
        intent.putExtra("type", maybeScanType);
        startActivityForResult(intent, 1243);
    }

    @Subscribe
    public void onEvent(ClientChangeEvent event) {
        if (event.type() == null) {
            return;
        }
        String content = event.content();
        // For example, content …/switch?new-client-username=abc#client-change yields "abc". The
        // config for that username is reloaded synchronously, and the plugin source is reread
        // before the client switches content.
        content = content.replace("#client-change","");
        String newUsername = Uri.parse(content).getQueryParameter("new-client-username");

        loadConfigInBackground(newUsername);

        String sytatoPluginJsSrc = null;
        if (this.configFromRsk.withJSPlugin) {
            sytatoPluginJsSrc = readJsPluginSource(
                    this.jsPluginPath
            );
        }
        webViewClient.changeContent(sytatoPluginJsSrc, newUsername, event.view(), content);
    }

}
