/*
 * Converts ampersand color codes in chat text into Minecraft formatting codes.
 */
package me.DrateVio.apuapis;

import net.md_5.bungee.api.ChatColor;

public class ColorAPI {

    public static String color(String text) {
        // Only '&' followed by a valid code character gets replaced.
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
