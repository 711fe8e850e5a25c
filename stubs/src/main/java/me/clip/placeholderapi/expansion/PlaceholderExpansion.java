/* Stand-in for PlaceholderAPI, which no registry here serves: expansions register by identifier and fill %identifier_params% placeholders. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /** Whether PlaceholderAPI keeps the expansion when it reloads. */
    public boolean persist() { return false; }

    /** The value for %identifier_params%, or null when the name is unknown. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** False when another expansion already holds the identifier. */
    public boolean register() { return PlaceholderAPI.register(this); }

    public void unregister() { PlaceholderAPI.unregister(this); }
}
