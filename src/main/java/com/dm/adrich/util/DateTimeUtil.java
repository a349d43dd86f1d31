package com.dm.adrich.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrTime() {
		// A new formatter is built on each call, so no instance is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
