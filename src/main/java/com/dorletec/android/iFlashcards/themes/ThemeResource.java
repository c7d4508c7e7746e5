/*
 * Loads theme definitions from the themes_resource.json asset and turns each one into a Theme
 * keyed by its identifier. Gson fills the public fields from a top-level JSON array. getThemes
 * then checks the two required colors and parses each optional list color through getHexColor,
 * which falls back to a primary color or a dark/light default. Card colors are copied as unparsed
 * strings.
 */
package com.dorletec.android.iFlashcards.themes;

import android.content.Context;

import com.dorletec.android.iFlashcards.ColorUtils;
import com.calvovel.system.FileUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson binds JSON keys to these field names, so any key missing from the JSON leaves its field
 * null, or false for is_dark_theme.
 */
public class ThemeResource {
    public String primary_color;
    public String primary_text_color;
    public boolean is_dark_theme;
    public String theme_identifier;
    public String question_color;
    public String answer_color;
    public String card_background_color;

    public String header_background_color;
    public String header_text_color;

    public String odd_stripe_background_color;
    public String even_stripe_background_color;
    public String stripe_text_color;
    public String secondary_stripe_text_color;
    public String card_count_text;


    private static ThemeResource[] readThemeResources(Context context) throws IOException {
        // read resource file
        Gson gson = new Gson();
        String jsonData =
                FileUtils.readAssetAsString("themes_resource.json", context);
        return gson.fromJson(jsonData, ThemeResource[].class);
    }

    public static Map<String, Theme> getThemes(Context context) throws IOException {
        ThemeResource[] themeResources = readThemeResources(context);
        Map<String, Theme> themes = new HashMap<String, Theme>();

        for (ThemeResource resource : themeResources) {
            Theme theme = new Theme();
            // A missing primary color aborts the whole load, not just this theme, because the
            // other list colors fall back to the primary colors.
            if (resource.primary_color == null) {
                throw new RuntimeException("Theme primary color must be defined");
            }
            if (resource.primary_text_color == null) {
                throw new RuntimeException("Theme primary text color must be defined");
            }

            // test if they are parsable -- will throw exception if not
            theme.isDarkTheme = resource.is_dark_theme;
            theme.primaryColor = getHexColor(resource.primary_color, resource.primary_color);
            theme.primaryText = getHexColor(resource.primary_text_color, resource.primary_text_color);

            // Backgrounds fall back to primary_color and text colors to primary_text_color. For
            // example, a resource with only primary_color "#112233" uses it for the header and the
            // odd stripes.
            theme.headerBackground = getHexColor(resource.header_background_color,
                    resource.primary_color);

            theme.headerText = getHexColor(resource.header_text_color,
                    resource.primary_text_color);

            theme.oddStripeBackground = getHexColor(
                    resource.odd_stripe_background_color,
                    resource.primary_color);

            // Even stripes ignore the primary color and default to black on dark themes and white
            // otherwise.
            theme.evenStripeBackground = getHexColor(
                    resource.even_stripe_background_color,
                    resource.is_dark_theme ? "#000000" : "#FFFFFF");

            theme.stripeText = getHexColor(resource.stripe_text_color,
                    resource.primary_text_color);

            theme.secondaryStripeText = getHexColor(resource.secondary_stripe_text_color,
                    resource.primary_text_color);

            theme.cardCountText = getHexColor(resource.card_count_text,
                    resource.primary_text_color);

            // nullable questions, answer and card background colors
            theme.questionColor = resource.question_color == null
                    ? resource.primary_color : resource.question_color;

            // Like questionColor, card colors stay strings. Answer text defaults to white when
            // dark and black when light, the reverse of the card background below.
            theme.answerColor = resource.answer_color == null
                    ? resource.is_dark_theme ? "#FFFFFF" : "#000000"
                    : resource.answer_color;

            theme.cardBackgroundColor = resource.card_background_color != null
                    ? resource.card_background_color
                    : resource.is_dark_theme ? "#000000" : "#FFFFFF";

            // A later resource with the same identifier replaces an earlier one, and a missing
            // identifier becomes a null key, which HashMap accepts.
            themes.put(resource.theme_identifier, theme);

        }
        return themes;
    }

    // hex
    static int getHexColor(String colorStr, String defaultColor) {
        // Null and "" are both treated as absent. For example, (null, "#000000") and ("",
        // "#000000") both parse "#000000".
        return (colorStr == null || "".equals(colorStr))
                ? ColorUtils.fromHexRGBX(defaultColor)
                : ColorUtils.fromHexRGBX(colorStr);
    }
}
