package com.sytato.marinaor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytato.marinaor.events.CameraScanEvent;
import com.sytato.marinaor.events.ClientChangeEvent;
import com.sytato.marinaor.events.PageLoadFinishEvent;
import com.sytato.marinaor.events.PageStartEvent;
import com.sytato.marinaor.plugins.PluginsLoader;

import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class SytatoWebViewClient extends WebViewClient {
    public String script;
    public final Context context;
    public final RskCustomTabsClient customTabsClient;
    public String contentUrl;
    public final PluginsLoader pluginsLoader;
    public final AtomicBoolean pageFinished = new AtomicBoolean(false);

    public SytatoWebViewClient(String script, Context context, String contentUrl, PluginsLoader pluginsLoader) {
        this.script = script;
        this.context = context;
        this.contentUrl = contentUrl;
        this.customTabsClient = RskCustomTabsClient.getInstance(context);
        this.pluginsLoader = pluginsLoader;
    }

    public static void loadUrlInView(WebView webView, final String url, String ignore) {
        webView.loadUrl(url);
    }

    public final void injectScript(WebView view) {
        view.evaluateJavascript(this.script, null);
        pageFinished.set(true);
    }
    public void changeContent(String script, String contentUrl, WebView webView, String targetUrl) {
        this.script = script;
        this.contentUrl = contentUrl;
        webView.evaluateJavascript("while(document.firstChild) document.firstChild.remove();", ignore -> {
            loadUrlInView(webView, targetUrl, ignore);
        });
    }
    public final boolean handleUrl(WebView view, WebResourceRequest request) {
        Boolean pluginHandled = this.pluginsLoader.shouldOverrideUrl(view, request);
        if(pluginHandled != null && pluginHandled) {
            return pluginHandled;
        }

        Uri uri = request.getUrl();
        String url = uri.toString();
        String scheme = uri.getScheme();
        if (scheme != null) {
            Intent externalIntent;
            switch (scheme) {
                case "tel":
                    externalIntent = new Intent(Intent.ACTION_DIAL, uri);
                    break;
                case "sms":
                case "mailto":
                    externalIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    break;
                case "whatsapp":
                    externalIntent = new Intent(Intent.ACTION_SEND, uri);
                    externalIntent.setAction(Intent.ACTION_SEND);
                    externalIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(uri.toString()
                            .replace("whatsapp://send?text=", "")
                            .replace("#native-browser", "")));
                    externalIntent.setType("text/plain");
                    externalIntent.setPackage("com.whatsapp");
                    break;
                default:
                    externalIntent = null;
                    break;
            }
            if (externalIntent != null) {
                externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(externalIntent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }
        }

        if (url.contains("#native-browser")) {
            url = url.replace("#native-browser", "");
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(viewIntent);
            return true;
        }
        if (url.contains("#enable-push")) {
            final Intent settingsIntent = new Intent();
            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(settingsIntent);
            return true;
        }
        else if(url.contains("#native-scan-url")){
            EventBus.getDefault().post(new CameraScanEvent("native-scan-url", url));
            return true;
        }
        else if(url.contains("#native-scan")){
            EventBus.getDefault().post(new CameraScanEvent("native-scan", url));
            return true;
        }
        else if(url.contains("#native-tabs")){
            Uri tabsUri = Uri.parse(url.replace("#native-tabs", ""));
            customTabsClient.launchUrl(tabsUri);
            return true;
        }
        else if(url.contains("#client-change")){
            ClientChangeEvent clientChangeEvent = new ClientChangeEvent("client-change", url, view);
            EventBus.getDefault().post(clientChangeEvent);
            return true;
        }
        return false;
    }
    public void onDestroy() {
        this.customTabsClient.onDestroy();
    }
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        EventBus.getDefault().post(new PageLoadFinishEvent());
        this.injectScript(view);

        super.onPageFinished(view, url);
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        EventBus.getDefault().post(new PageStartEvent());
        this.injectScript(view);

    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.i(Constants.LOG, request.getUrl().toString());
        pageFinished.set(false);
        return this.handleUrl(view, request);
    }
}
