/*
 * URL-override plugin that sends matching web requests to custom tabs. init keeps the activity and
 * a tabs client. shouldOverrideUrl splits the activity's comma-separated urlsToOpenInCustomTabs
 * setting and drops empty entries. If the full URL contains any remaining entry as a substring, it
 * opens the URL in a custom tab and returns true. Otherwise it returns false, and it never returns
 * null.
 */
package com.sytato.marinaor.plugins;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sytato.marinaor.MainActivity;
import com.sytato.marinaor.RskCustomTabsClient;

import java.util.Arrays;

public class CustomTabsUrlInterceptorByDomain implements PluginInterface, WebViewUrlOverridePlugin {
    public RskCustomTabsClient tabsClient;
    public MainActivity mainActivity;

    @Override
    public void init(Context context) {
        // The cast throws if the plugin is given any context other than MainActivity.
        this.mainActivity = (MainActivity) context;
        this.tabsClient = RskCustomTabsClient.getInstance(context);
    }

    @Override
    public Boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        if (mainActivity.configFromRsk.urlsToOpenInCustomTabs != null) {
            Uri webResourceRequestUri = request.getUrl();
            String[] urlsToOpenInCustomTabs = mainActivity.configFromRsk.urlsToOpenInCustomTabs.split(",");

            // For example, the setting "pay,,docs" yields "pay" and "docs". Any URL containing
            // "docs" anywhere, including in its path, matches.
            if (Arrays.stream(urlsToOpenInCustomTabs).filter(domain -> !domain.isEmpty()).anyMatch(webResourceRequestUri.toString()::contains)) {
                tabsClient.openCustomTabs(webResourceRequestUri);
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy(Context context) {

    }
}
