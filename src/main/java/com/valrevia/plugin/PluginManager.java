package com.valrevia.plugin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls the plugins registered with the SDK at each PluginNode. A plugin is a Plugin registered by
 * addPlugin; with none registered a call reaches nobody.
 */
public class PluginManager {
    private static PluginManager instance;
    private final List<Plugin> plugins = new ArrayList<>();

    public interface Plugin {
        void onNode(PluginNode node, Activity activity, Object... args);
    }

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public void callPlugin(PluginNode node, Activity activity, Object... args) {
        for (Plugin plugin : new ArrayList<>(plugins)) {
            plugin.onNode(node, activity, args);
        }
    }
}
