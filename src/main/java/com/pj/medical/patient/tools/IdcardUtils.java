/*
 * Validates Chinese resident ID numbers and reads the birth date and gender from them.
 * validateCard checks the format, the check character for 18 digits, and the embedded birth date
 * through validBirth. The getters locate the birth date and sequence digit by position only, so
 * they assume a card that has already been validated.
 */
package com.pj.medical.patient.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码：18 位（末位校验码按 GB 11643 计算，可为 X）或 15 位（旧号，年份为 19xx）。
 * 出生日期和性别从号码中取出。
 */
public class IdcardUtils {
	/**
	 * Weights for the first 17 digits of an 18-digit number, one per position.
	 */
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Indexed by the weighted sum mod 11. For example, a remainder of 2 requires 'X' as the last
	 * character and 0 requires '1'.
	 */
	private static final String CHECK = "10X98765432";

	public static boolean validateCard(String card) {
		if (card == null) {
			return false;
		}
		// Upper-casing lets a lowercase 'x' check character pass.
		card = card.trim().toUpperCase();
		if (card.matches("\\d{17}[\\dX]")) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (card.charAt(i) - '0') * POWER[i];
			}
			// Both the check character and the birth date in digits 7 to 14 (yyyyMMdd) must be
			// valid.
			return CHECK.charAt(sum % 11) == card.charAt(17) && validBirth(card.substring(6, 14));
		}
		// A 15-digit number carries a six-digit yyMMdd birth date, which is prefixed with "19"
		// before checking.
		return card.matches("\\d{15}") && validBirth("19" + card.substring(6, 12));
	}

	public static Short getYearByIdCard(String card) {
		return Short.valueOf(birth(card).substring(0, 4));
	}

	public static Short getMonthByIdCard(String card) {
		return Short.valueOf(birth(card).substring(4, 6));
	}

	public static Short getDateByIdCard(String card) {
		return Short.valueOf(birth(card).substring(6, 8));
	}

	/** 性别：M 男，F 女（顺序码奇数为男） */
	public static String getGenderByIdCard(String card) {
		card = card.trim();
		// The sequence digit is the 17th of 18 or the 15th of 15. For example, 7 gives "M" and 4
		// gives "F".
		char c = card.length() == 18 ? card.charAt(16) : card.charAt(14);
		return (c - '0') % 2 == 1 ? "M" : "F";
	}

	private static String birth(String card) {
		card = card.trim();
		return card.length() == 18 ? card.substring(6, 14) : "19" + card.substring(6, 12);
	}

	private static boolean validBirth(String yyyyMMdd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects dates such as "19990230" instead of rolling them into March.
		f.setLenient(false);
		try {
			Date d = f.parse(yyyyMMdd);
			// Accepted dates run from 1900-01-01 up to today, inclusive of today.
			return !d.after(new Date()) && d.after(f.parse("18991231"));
		} catch (ParseException e) {
			return false;
		}
	}
}
