/*
 * Formats a double using the default locale pattern with at most maxDigits decimals.
 */
package com.calvovel.system;

import java.text.DecimalFormat;

public class NumberUtil {
	public static String formatDecimal(double d, int maxDigits){
		DecimalFormat nf = new DecimalFormat();
		// For example, 1234.5678 with 2 gives 1,234.57 in an English locale.
		nf.setMaximumFractionDigits(maxDigits);
		return nf.format(d);
	}
}
