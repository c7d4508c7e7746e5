/*
 * Builds a static map of built-in dark themes once at class load, from a shared black base.
 * getThemeOrDefault instead loads themes from ThemeResource on every call.
 */
package com.dorletec.android.iFlashcards.themes;

import android.content.Context;
import android.graphics.Color;

import com.dorletec.android.iFlashcards.ColorUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Themes {
    /**
     * The static block below writes into this map, so it must be initialized first, which textual
     * declaration order guarantees.
     */
    private static Map<String, Theme> themeMap = new HashMap<String, Theme>();

    static {
        themeMap.put("dark_black", createBaseBlackTheme());
        // Each variant recolors primary, header, stripe and card-count text with the given hex
        // while secondary text stays gray. For example, dark_red gets #FF0000 text on black.
        createDarkTheme("dark_blue", "#00D9FF");
        createDarkTheme("dark_red", "#FF0000");
        createDarkTheme("dark_green", "#00FF00");
        createDarkTheme("dark_purple", "#AE00FF");
        createDarkTheme("dark_orange", "#FF7300");
        createDarkTheme("dark_yellow", "#FFF200");
        createDarkTheme("dark_pink", "#FF00BF");

        Theme halloween = createBaseBlackTheme();
        halloween.evenStripeBackground = ColorUtils.fromHexRGB("#1F0000"); // very dark red
        halloween.primaryText = ColorUtils.fromHexRGB("#FFFB00"); // yellow
        halloween.stripeText = halloween.primaryText;
        halloween.headerText = Color.RED;
        halloween.secondaryStripeText = ColorUtils.fromHexRGB("#FF7300"); // orange
        halloween.cardCountText = Color.RED;

        themeMap.put("halloween", halloween);
    }


    private static void createDarkTheme(String name, String primaryHex) {
        Theme theme = createBaseBlackTheme();
        theme.primaryText = ColorUtils.fromHexRGB(primaryHex);
        theme.headerText = theme.primaryText;
        theme.stripeText = theme.primaryText;
        theme.cardCountText = theme.primaryText;
        themeMap.put(name, theme);
    }

    /**
     * Returns a fresh instance per call, so variants can be changed independently. Derived fields
     * copy values at build time, which is why callers reassign them after changing primaryText.
     */
    private static Theme createBaseBlackTheme() {
        Theme theme = new Theme();
        theme.isDarkTheme = true;
        theme.primaryColor = Color.BLACK;
        theme.primaryText = Color.WHITE;
        theme.headerBackground = theme.primaryColor;
        theme.headerText = theme.primaryText;
        theme.oddStripeBackground = ColorUtils.fromHexRGB("#1C1C1C"); // very dark gray
        theme.evenStripeBackground = Color.BLACK;
        theme.stripeText = theme.primaryText;
        theme.secondaryStripeText = Color.GRAY;
        theme.cardCountText = theme.stripeText;
        return theme;
    }


    /**
     * A name with no entry yields a Theme with field defaults, and a failed asset read throws
     * IOException.
     */
    public static Theme getThemeOrDefault(String themeName, Context context) throws IOException {
        Map<String, Theme> themes = ThemeResource.getThemes(context);
        Theme theme = themes.get(themeName);
        if (theme == null) {
            return new Theme();
        }
        return theme;
    }
}
