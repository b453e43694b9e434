package com.torbeno.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats shared by the app.
 */
public class Constant {
	/** date and time as stored in SQLite and sent in the upload XML */
	public static final DateFormat sqliteDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	/** date only, safe in file names */
	public static final DateFormat sqliteDFS = new SimpleDateFormat("yyyyMMdd", Locale.US);

	/**
	 * Formats a date with a pattern such as the company's date format; "" for a null date.
	 */
	public static String getDateFormat(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Parses a text with a pattern; null when the text does not parse.
	 */
	public static Date getDateFromFormat(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
