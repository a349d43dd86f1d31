/*
 * Renders a throwable's full stack trace into a String, and returns an empty string for null.
 */
package com.dm.adrich.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 
 *异常处理工具
 */
public class ExceptionUtil {

	public static String getExceptionInfo(Throwable t){
		String exceptionStr ="";
		if (t==null){
			return exceptionStr;
		}
		ByteArrayOutputStream baos = null;
		PrintStream ps = null;
		try {
			baos = new ByteArrayOutputStream();
			ps = new PrintStream(baos);
			// The trace is printed into an in-memory buffer instead of stderr, then read back with
			// the platform default charset.
			t.printStackTrace(ps);
			exceptionStr =exceptionStr+ baos.toString();
		} catch (Exception e) {
		} finally{
			if (ps!=null){
				ps.close();
			}
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return exceptionStr;
	}
}
