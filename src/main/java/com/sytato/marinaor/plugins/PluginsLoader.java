/*
 * Lazily created singleton that builds plugins by reflection from a fixed list of class names,
 * initialises each with the stored context, and combines their URL-override answers. The context
 * passed on the first getInstance call is kept for good, and later calls ignore their argument.
 * Plugins are created once, in the constructor, in list order.
 */
package com.sytato.marinaor.plugins;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Plugin system for this app.<br>
 * It offers a set of hooks that get triggered <br>
 * when the app has specific events that are suitable for it. <br>
 */
public class PluginsLoader {
    /**
     * volatile lets the unsynchronised first check in getInstance see a fully constructed
     * instance.
     */
    public volatile static PluginsLoader instance;
    public final Context context;

    public PluginsLoader(Context context) {
        this.context = context;
        loadPlugins();
    }

    public static PluginsLoader getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (PluginsLoader.class) {
            if (instance == null) {
                instance = new PluginsLoader(context);
            }
            return instance;
        }
    }

    /**
     * A new plugin is added by appending its fully qualified name here. The class needs an
     * accessible no-argument constructor for newInstance to work.
     */
    public final List<String> getPluginClassNames() {
        List<String> result = new ArrayList<>();
        String prefix = "com.sytato.marinaor.plugins.";
        result.add(prefix + "CustomTabsUrlInterceptorByDomain");
        return result;
    }

    /**
     * Field initialisers run before the constructor body, so this list already exists when the
     * constructor calls loadPlugins.
     */
    public final List<PluginInterface> plugins = new ArrayList<>();

    /**
     * The list is not cleared and the singleton is not reset, so a later getInstance returns the
     * same destroyed plugins.
     */
    public void destroy() {
        plugins.forEach(plugin -> plugin.destroy(context));
    }

    public final void loadPlugins() {
        for (String pluginName : getPluginClassNames()) {
            try {
                // Only the three reflection exceptions below are caught, and a failing class is
                // skipped while the rest still load. A ClassCastException here, or anything thrown
                // by init, escapes the constructor.
                PluginInterface plugin = (PluginInterface) Class.forName(pluginName).newInstance();
                plugin.init(context);
                plugins.add(plugin);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isUrlOverridePlugin(PluginInterface plugin) {
        return plugin instanceof WebViewUrlOverridePlugin;
    }

    public static WebViewUrlOverridePlugin asUrlOverridePlugin(PluginInterface plugin) {
        return (WebViewUrlOverridePlugin) plugin;
    }

    public static Boolean invokeShouldOverrideUrl(WebView view, WebResourceRequest request, WebViewUrlOverridePlugin plugin) {
        return plugin.shouldOverrideUrl(view, request);
    }

    public static boolean isTrue(Boolean result) {
        return result;
    }

    public Boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        List<WebViewUrlOverridePlugin> overridePlugins = plugins.stream().filter(PluginsLoader::isUrlOverridePlugin)
                .map(PluginsLoader::asUrlOverridePlugin).collect(Collectors.toList());

        // Every override plugin is called before any result is examined, so several plugins may
        // act on the same request. Null answers are dropped.
        List<Boolean> results = overridePlugins.stream().map((plugin) -> invokeShouldOverrideUrl(view, request, plugin)).filter(Objects::nonNull).collect(Collectors.toList());

        // For example, answers [null, false, true] become [false, true] and give true. [false]
        // gives false, and [null] or no override plugins gives null.
        if (!results.isEmpty()) {
            // Overridden as soon as any plugin returned true
            return results.stream().filter(PluginsLoader::isTrue).findAny().isPresent();
        }

        return null;
    }
}
