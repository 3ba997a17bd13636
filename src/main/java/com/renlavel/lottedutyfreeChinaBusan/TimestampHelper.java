package com.renlavel.lottedutyfreeChinaBusan;

import java.util.Calendar;

/**
 * Builds a local-time stamp: year, then month, day, hour, minute and second, each padded to two
 * digits.
 */
public class TimestampHelper {
	public String getTimestamp() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		String month;
		// Calendar.MONTH is zero-based
		int iMonth = c.get(Calendar.MONTH) + 1;
		if (iMonth < 10) {
			month = "0" + iMonth;
		} else {
			month = iMonth + "";
		}
		String day;
		int iDay = c.get(Calendar.DAY_OF_MONTH);
		if (iDay < 10) {
			day = "0" + iDay;
		} else {
			day = iDay + "";
		}
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		return "" + year + month + day + String.format("%02d%02d%02d", hour, minute, second);
	}
}
