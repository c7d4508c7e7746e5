/*
 * Mutable set of resolved theme colors: list and header colors are packed ARGB ints from
 * android.graphics.Color, while card colors are kept as strings. The defaults give white text on
 * black, and isDarkTheme is false.
 */
package com.dorletec.android.iFlashcards.themes;

import android.graphics.Color;

public class Theme {
    public boolean isDarkTheme;
    public int primaryColor = Color.BLACK;
    public int primaryText = Color.WHITE;

    public int headerBackground = Color.BLACK;
    public int headerText = Color.WHITE;
    public int oddStripeBackground = Color.BLACK;
    public int evenStripeBackground = Color.BLACK;
    public int stripeText = Color.WHITE;
    public int secondaryStripeText = Color.WHITE;
    public int cardCountText = Color.WHITE;

    // card colors, kept as color strings
    public String questionColor = "darkblue";
    public String answerColor = "black";
    public String cardBackgroundColor = "white";
}
