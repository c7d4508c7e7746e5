/*
 * Converts between hex colour strings and Android's packed ARGB ints, and scales the RGB channels
 * to darken or lighten a colour. Strings are read with or without a leading '#'. Hex RGBA strings
 * put alpha last, while Color.parseColor expects alpha first, so the parse and format methods move
 * the alpha pair between the two positions.
 */
package com.dorletec.android.iFlashcards;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * An 8-character string gets a '#' prefix, and any length other than 9 throws; the last two
	 * digits are moved to the front, so "#11223344" becomes "#44112233".
	 */
	public static int fromHexRGBA(String s) {
		if (s.length() == 8)
			s = "#" + s;
		if (s.length() != 9)
			throw new RuntimeException("Invalid hex RGBA value: " + s);

		
		String alpha = "#" + s.substring(7, 9);
		return Color.parseColor(alpha + s.substring(1, 7));
	}
	
	public static int fromHexRGB(String s) {
		if (s.length() == 6)
			s = "#" + s;
		
		if (s.length() != 7)
			throw new RuntimeException("Invalid hex RGB value: " + s);
		
		if (!s.startsWith("#"))
			throw new RuntimeException("Invalid hex RGB value: " + s);

		return Color.parseColor(s);
	}

	/**
	 * Length alone picks the parser: 8 or 9 characters are read as RGBA, and anything else goes to
	 * fromHexRGB, which throws unless the length is 6 or 7.
	 */
	public static int fromHexRGBX(String s){
		if (s.length() == 8 || s.length() == 9)
			return fromHexRGBA(s);
		else
			return fromHexRGB(s);
	}
	
	/**
	 * Each channel is multiplied by 1 - fraction and truncated, with alpha kept, so red 200 with
	 * fraction 0.25 gives 150.
	 */
	public static int darken(int colour, float fraction) {
	        int red = Color.red(colour);
	        int green = Color.green(colour);
	        int blue = Color.blue(colour);
	        float alpha = 1.0f - fraction;
	        red = (int)(red * alpha);
	        green = (int)(green * alpha);
	        blue = (int)(blue * alpha);
	        return Color.argb(Color.alpha(colour), red, green, blue);
	}
	
	/**
	 * Each channel is multiplied by 1 + fraction and capped at 255, so 200 with 0.5 gives 300,
	 * capped to 255.
	 */
	public static int lighten(int colour, float fraction) {
        int red = Color.red(colour);
        int green = Color.green(colour);
        int blue = Color.blue(colour);
        float alpha = 1.0f + fraction;
        red = Math.min( (int)(red * alpha), 255);
        green = Math.min( (int)(green * alpha), 255);
        blue = Math.min( (int)(blue * alpha), 255);
        return Color.argb(Color.alpha(colour), red, green, blue);
	}
	
	public static String toHexStringRGB(int argb){
		return "#" + ColorUtils.toHexString(Color.red(argb)) + 
				 ColorUtils.toHexString(Color.green(argb)) + 
				 ColorUtils.toHexString(Color.blue(argb));				
	}
	
	public static String toHexStringRGBA(int argb){
		// Alpha is appended last, the same order that fromHexRGBA reads.
		return ColorUtils.toHexStringRGB(argb) + ColorUtils.toHexString(Color.alpha(argb));				
	}
	
	/**
	 * Pads to two lowercase digits, so 10 gives "0a"; values above 255 would give more digits.
	 */
	public static String toHexString(int i){
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toHexString(i));
		if (sb.length() < 2)
			sb.insert(0, '0');
		return sb.toString();
	}

}
