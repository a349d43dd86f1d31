/*
 * Reads string values from properties resource bundles, by default the one named netty, through
 * ResourceBundle.getBundle.
 */
package com.dm.adrich.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 根据key读取properties文件的一个工具类
 */
public class NettyResourceUtil {
	protected static final Log logger = LogFactory.getLog(NettyResourceUtil.class);

	public static  String getValue(String key,String defaultVal){
		String val = getValue(key);
		// Blank values count as missing, and getValue returns "" for an absent key, so the default
		// applies in that case too.
		if (val == null || "".equals(val.trim())){
			val = defaultVal;
		}
		return val;
	}

    /** 
     * 读取属性文件中相应键的值 
     * @param key 主键 
     * @return String 
     */ 
    public static String getValue(String key){
        try { 
            ResourceBundle rb = ResourceBundle.getBundle("netty"); 
            try{
               return rb.getString(key); 
            }catch(MissingResourceException e){}
        } catch (Exception ex) { 
            // A missing bundle ends here as a RuntimeException, while a missing key only falls
            // through to the empty string.
            throw new RuntimeException(ex); 
        } 
        return ""; 
    } 

	public static String getResourceParamerValue(String resourceName, String key) {
		try {
			ResourceBundle rb = ResourceBundle.getBundle(resourceName);
			try {
				return rb.getString(key);
			} catch (MissingResourceException e) {
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return "";
	}

}
