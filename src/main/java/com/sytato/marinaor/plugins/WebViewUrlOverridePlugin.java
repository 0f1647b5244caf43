package com.sytato.marinaor.plugins;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Non-null answers from all plugins are combined with OR by PluginsLoader.
 */
public interface WebViewUrlOverridePlugin {
    /**
     * @return true if the url was handled by the plugin, false if not.
     * <li>If null, the method will not be counted in the results.</li>
     */
    Boolean shouldOverrideUrl(WebView view, WebResourceRequest request);
}
