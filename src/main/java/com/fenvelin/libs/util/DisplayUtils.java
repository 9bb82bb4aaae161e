package com.fenvelin.libs.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formatting of values for display.
 */
public class DisplayUtils {

	/** The value rounded half up to the given number of decimals, with a dot: 1234.56, 0 gives "1235". */
	public static String doubleToString(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}
}
