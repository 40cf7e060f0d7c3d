// Stand-in for PlaceholderAPI (not the real one): the plug-in the stand-in server enables when started with it.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onEnable() { PlaceholderAPI.unregisterAll(); }

    @Override
    public void onDisable() { PlaceholderAPI.unregisterAll(); }
}
