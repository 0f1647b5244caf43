package com.sytato.marinaor;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavaScriptInterfaceBridge {

    public MainActivity parentActivity;
    public WebView mWebView;

    public JavaScriptInterfaceBridge(MainActivity activity, WebView pWebView) {

        parentActivity = activity;
        mWebView = pWebView;
    }

    @JavascriptInterface
    public void setStatusBarColor(String color) {

        parentActivity.setStatusBarColor(color);
    }
    @JavascriptInterface
    public void setStatusBarGrey() {

        parentActivity.setStatusBarGrey();
    }
}
