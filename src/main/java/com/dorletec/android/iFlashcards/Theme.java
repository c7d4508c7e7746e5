/*
 * Holds the integer colors one display theme uses for its header, alternating stripes and card
 * count text.
 */
package com.dorletec.android.iFlashcards;

import android.graphics.Color;

public class Theme {
	public int primaryColor = Color.BLACK;
	public int primaryText = Color.WHITE;	

	/**
	 * Copied once at construction, so later changes to primaryColor do not update it.
	 */
	public int headerBackground = primaryColor;
	public int headerText = primaryText;

	public int oddStripeBackground = primaryColor;
	public int evenStripeBackground = primaryColor;

	public int stripeText = primaryText;
	public int secondaryStripeText = primaryText;
	public int cardCountText = primaryText;


}
