package com.calvovel.system;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * Reads SQLite's DATETIME text, "yyyy-MM-dd HH:mm:ss", which is in UTC.
	 */
	public static Date getDateFromSQLDate(String sqlDate) throws ParseException{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(sqlDate);
	}

	/**
	 * RFC 1123 form used by HTTP headers such as If-Modified-Since, e.g. "Tue, 15 Nov 1994 08:12:31 GMT".
	 */
	public static String getHTTPDateFormat(Date date){
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
