package com.sytato.marinaor;

import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;

public class ContentPlayer {

    public final WebView webView;
    public final String uuid;

    public ContentPlayer(String uuid, WebView webView) {
        this.uuid = uuid;
        this.webView = webView;
    }

    public void loadDeepLink(String url) throws Exception {
        validateHost(url);
        validateUrl(url);
        String urlWithCompany = getUrl(url);
        webView.loadUrl(urlWithCompany);
    }

    public void loadNotificationUrl(String url) {

        try {
            validateUrl(url);
            String urlWithCompany = getUrl(url);
            this.webView.loadUrl(urlWithCompany);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadCustomAppUrl(String url) throws Exception {
        validateHost(url);
        validateUrl(url);
        String urlWithCompany = getUrl(url);
        Log.i("CONTENT_PLAYER-3", urlWithCompany);
        webView.loadUrl(urlWithCompany);
    }

    public void loadScannedUrl(String url) {

        try {
            validateUrl(url);
            String urlWithCompany = getUrl(url);
            this.webView.loadUrl(urlWithCompany);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadNativeParsedUrl(String url) {

        try {
            validateUrl(url);
            String urlWithCompany = getUrl(url);
            this.webView.loadUrl(urlWithCompany);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadDefaultUrl(String url) {

        try {
            validateUrl(url);
            String urlWithCompany = getUrl(url);
            this.webView.loadUrl(urlWithCompany);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void contentPlayerRun7(String url) {

        try {
            validateUrl(url);
            String urlWithCompany = getUrl(url);
            this.webView.loadUrl(urlWithCompany);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void contentPlayerRun8(String url) {

        try {
            validateUrl(url);
            String urlWithCompany = getUrl(url);
            this.webView.loadUrl(urlWithCompany);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl(String url) {
        String urlWithCustomApp = url.contains("?") ? url: (url+"?customapp=1");
        String urlWithToken = urlWithCustomApp.contains("token=") ? urlWithCustomApp : (urlWithCustomApp+"&token="+ Constants.TOKEN);
        String urlWithUuid = urlWithToken.contains("uuid=") ? urlWithToken : (urlWithToken+"&uuid="+uuid);
        Log.i(Constants.LOG,"Loading URL: "+urlWithUuid);
        return urlWithUuid;
    }

    public boolean validateHost(String url) throws Exception {
        Uri uri = Uri.parse(url);
        String validHost = "app.platform.example";
        if(!uri.getHost().equals(validHost)) {
            throw new Exception("Invalid host in url:"+url);
        }
        return true;
    }

    public boolean validateUrl(String url) throws Exception {
        boolean validUrl = url != null && !(url.contains("javascript") || (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)));
        if(!validUrl) {
            throw new Exception("Invalid URL: "+url);
        }
        return true;
    }


}
