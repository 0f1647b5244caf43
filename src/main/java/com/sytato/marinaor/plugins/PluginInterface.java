/*
 * Lifecycle contract for plugins: the loader calls init once after creating a plugin and calls
 * destroy when it tears plugins down.
 */
package com.sytato.marinaor.plugins;

import android.content.Context;

public interface PluginInterface {
    void init(Context context);
    void destroy(Context context);
}
