/*
 * String helpers used across the app. They cover empty checks, int parsing that returns a default
 * instead of throwing, mobile-number and IPv4 format checks, URL encoding, formatting of the
 * current date, dash-free UUIDs, and MD5 hex digests.
 */
package com.rentenix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 字符串工具
 */
public class Str {
	
	/** 是否为null或空串 */
	public static boolean isEmpty(String str){
		return str == null || str.length() == 0;
	}
	
	/** 转为整数，错误文本为0 */
	public static int to_i(String str){
		return to_i(str, 0);
	}
	
	/** 转为整数，错误文本为默认值 */
	public static int to_i(String str, int default_value){
		if(isEmpty(str)) return default_value;
		try{
			// Surrounding spaces are allowed, so " 12 " gives 12; "12.5" and "99999999999" give
			// the default.
			return Integer.parseInt(str.trim());
		}catch(NumberFormatException e){
			return default_value;
		}
	}
	
	/** 是否为整数 */
	public static boolean is_int(String str){
		if(isEmpty(str)) return false;
		try{
			Integer.parseInt(str.trim());
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}
	
	/** 是否为手机号：1开头的11位数字 */
	public static boolean is_mobile(String str){
		// The whole string must be 1 followed by exactly ten digits: "12345678901" matches, while
		// "+12345678901" and a 12-digit string do not.
		return str != null && str.matches("1\\d{10}");
	}
	
	/** 是否为IPv4地址 */
	public static boolean isIpv4(String str){
		if(isEmpty(str)) return false;
		String[] parts = str.split("\\.", -1);
		if(parts.length != 4) return false;
		for(String part : parts){
			if(!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) return false;
		}
		return true;
	}
	
	/** URL参数编码（UTF-8） */
	public static String html_params_to_str(String str){
		if(isEmpty(str)) return "";
		try{
			return URLEncoder.encode(str, "UTF-8");
		}catch(UnsupportedEncodingException e){
			return str;
		}
	}
	
	/** 今天的日期，如 2017-05-01 */
	public static String get_date_ymd(){
		return get_date_str("yyyy-MM-dd");
	}
	
	/** 按格式取当前时间 */
	public static String get_date_str(String format){
		// Uses the device's default locale and time zone.
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}
	
	/** 唯一编号（32位，无横线） */
	public static String uuid(){
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/** MD5，32位小写十六进制 */
	public static String MD5NEW(String str){
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : bytes)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}catch(NoSuchAlgorithmException e){
			return "";
		}catch(UnsupportedEncodingException e){
			return "";
		}
	}
}
