/*
 * Fills a static map of named themes once, when the class loads. Each theme starts from its own
 * fresh black base, then has some colors overridden. The dark variants recolor every text field
 * except the gray secondary stripe text. Halloween also changes the even stripe background and the
 * secondary text.
 */
package com.dorletec.android.iFlashcards;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class Themes {
	/**
	 * Keyed by theme name; a repeated name would replace the earlier entry.
	 */
	static Map<String,Theme> themeMap = new HashMap<String, Theme>();

	static {
		Theme theme;

		themeMap.put("dark_black", createBaseBlackTheme());
		createDarkTheme("dark_blue", "#00D9FF");
		createDarkTheme("dark_red", "#FF0000");
		createDarkTheme("dark_green", "#00FF00");
		createDarkTheme("dark_purple", "#AE00FF");
		createDarkTheme("dark_orange", "#FF7300");
		createDarkTheme("dark_yellow", "#FFF200");
		createDarkTheme("dark_pink", "#FF00BF");

		// A new base object keeps the halloween edits from touching the dark_black entry.
		theme = createBaseBlackTheme();
		theme.evenStripeBackground = ColorUtils.fromHexRGB("#1F0000");
		theme.primaryText = ColorUtils.fromHexRGB("#FFFB00");
		theme.stripeText = theme.primaryText;
		theme.headerText = Color.RED;
		theme.secondaryStripeText = ColorUtils.fromHexRGB("#FF7300");
		theme.cardCountText = Color.RED;		
		themeMap.put("halloween", theme);
		
		
	}

	private static void createDarkTheme(String name, String color) {
		Theme theme = createBaseBlackTheme();
		theme.primaryText = ColorUtils.fromHexRGB(color);
		// Reassigned because the base copied the white primaryText into this field before the
		// override.
		theme.headerText = theme.primaryText;
		theme.stripeText = theme.primaryText;
		theme.cardCountText = theme.primaryText;
		themeMap.put(name, theme);
	}


	private static Theme createBaseBlackTheme() {
		Theme theme = new Theme();
		theme.primaryColor = Color.BLACK;
		theme.primaryText = Color.WHITE;

		theme.headerBackground = theme.primaryColor;
		theme.headerText = theme.primaryText;

		theme.oddStripeBackground = ColorUtils.fromHexRGB("#1C1C1C");
		theme.evenStripeBackground = Color.BLACK;

		theme.stripeText = Color.WHITE;
		theme.secondaryStripeText = Color.GRAY;
		theme.cardCountText = theme.stripeText;

		return theme;		
	}


}
