// Bukkit API stand-in (see README).
package org.bukkit;

public enum ChatColor {
    GOLD, GRAY, GREEN, RED, YELLOW, WHITE;

    @Override
    public String toString() { return "\u00a7" + "67acef".charAt(ordinal()); }

    /**
     * Removes § with any character after it, unlike Bukkit, which removes only valid codes.
     */
    public static String stripColor(String text) { return text.replaceAll("\u00a7.", ""); }
}
