/*
 * A JSONObject subclass whose getters return defaults instead of throwing: "", -1, false, an empty
 * array or a given default, while json gives null when there is nothing to read. parse builds one
 * from JSON text or from key:value strings. Nested objects and arrays read through json, jarr and
 * arr come back as Json, so callers use the same API at every level. set swallows JSONException,
 * so a rejected value is simply not stored.
 */
package com.rentenix;

import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单好用的Json对象，取值不抛异常
 */
public class Json extends JSONObject {
	
	/** 空Json */
	public static Json parse(){
		return new Json();
	}
	
	/**
	 * 解析Json
	 * 一个以 { 开头的字符串按Json文本解析；否则每个字符串是一个 key:value（在第一个冒号处分开）。
	 * null、"null"、空串或错误文本得到空Json，从不返回null
	 */
	public static Json parse(String ... strs){
		Json json = new Json();
		if(strs == null || strs.length == 0) return json;
		
		if(strs.length == 1){
			String text = strs[0] == null ? "" : strs[0].trim();
			// Only a single argument starting with "{" is parsed as JSON text; if that text is
			// invalid, the empty Json is returned and no key:value parsing is attempted.
			if(text.startsWith("{")){
				try{
					json.copy_object(new JSONObject(text));
				}catch(JSONException e){
				}
				return json;
			}
		}
		
		for(String s : strs){
			if(Str.isEmpty(s)) continue;
			int i = s.indexOf(":");
			// A string with no colon, or one that starts with a colon, is skipped.
			if(i <= 0) continue;
			json.set(s.substring(0, i), s.substring(i + 1));
		}
		return json;
	}
	
	/** 解析数组，错误文本得到空数组 */
	public static Object[] parse_arr(String text){
		JSONArray arr = json_array(text);
		if(arr == null) return new Object[0];
		return array_items(arr);
	}
	
	/** 解析Json数组，错误文本得到空数组 */
	public static Json[] parse_jarr(String text){
		JSONArray arr = json_array(text);
		if(arr == null) return new Json[0];
		return array_jsons(arr);
	}
	
	/** 文本转为JSONArray，失败为null */
	private static JSONArray json_array(String text){
		if(Str.isEmpty(text)) return null;
		text = text.trim();
		if(!text.startsWith("[")) return null;
		try{
			return new JSONArray(text);
		}catch(JSONException e){
			return null;
		}
	}
	
	/** 数组的各项 */
	private static Object[] array_items(JSONArray arr){
		Object[] items = new Object[arr.length()];
		for(int i = 0; i < items.length; i++)
			items[i] = arr.opt(i);
		return items;
	}
	
	/** 数组的各项转为Json，非对象项为空Json */
	private static Json[] array_jsons(JSONArray arr){
		Json[] jsons = new Json[arr.length()];
		for(int i = 0; i < jsons.length; i++){
			Object item = arr.opt(i);
			if(item instanceof Json){
				jsons[i] = (Json)item;
			}else{
				jsons[i] = new Json();
				// Numbers, strings and nulls in the array become empty Json objects, so each index
				// still lines up with its item.
				if(item instanceof JSONObject)
					jsons[i].copy_object((JSONObject)item);
			}
		}
		return jsons;
	}
	
	/** 复制JSONObject的所有值 */
	private void copy_object(JSONObject obj){
		Iterator<String> keys = obj.keys();
		while(keys.hasNext()){
			String key = keys.next();
			set(key, obj.opt(key));
		}
	}
	
	/** 取字符串，没有时为"" */
	public String str(String key){
		Object value = opt(key);
		// A JSON null also reads as "", never as the text "null".
		if(value == null || value == JSONObject.NULL) return "";
		return value.toString();
	}
	
	/** 取字符串，没有或为空时为默认值 */
	public String str(String key, String default_value){
		String value = str(key);
		// An empty string counts as missing: for {"a":""}, str("a", "x") gives "x".
		return Str.isEmpty(value) ? default_value : value;
	}
	
	/** 取整数，没有或不是数字时为-1 */
	public int num(String key){
		return num(key, -1);
	}
	
	/** 取整数，没有或不是数字时为默认值 */
	public int num(String key, int default_value){
		Object value = opt(key);
		// Fractional numbers are truncated: 3.9 gives 3.
		if(value instanceof Number) return ((Number)value).intValue();
		if(!(value instanceof String)) return default_value;
		String text = ((String)value).trim();
		try{
			// The text is trimmed first, so " 42 " gives 42.
			return Integer.parseInt(text);
		}catch(NumberFormatException e){
		}
		try{
			// The second attempt accepts decimal and exponent text: "3.9" gives 3 and "1e3" gives
			// 1000; any other text gives the default.
			return new BigDecimal(text).intValue();
		}catch(NumberFormatException e){
			return default_value;
		}
	}
	
	/** 取布尔值，true 或 "true" */
	public boolean boo(String key){
		// optBoolean accepts a boolean true or the string "true" in any letter case; everything
		// else is false.
		return optBoolean(key, false);
	}
	
	/** 设置值，null删除该键 */
	public void set(String key, Object value){
		try{
			// Under org.json, putting null removes the key; a NaN or infinite number throws, is
			// swallowed here, and leaves the old value in place.
			put(key, value);
		}catch(JSONException e){
		}
	}
	
	/** 取子Json（对象或Json文本），没有时为null */
	public Json json(String key){
		Object value = opt(key);
		if(value instanceof Json) return (Json)value;
		// A plain JSONObject, which is the form nested objects take after parsing, is copied, so
		// edits to the result do not reach this object; a stored Json is returned as the same
		// object.
		if(value instanceof JSONObject){
			Json json = new Json();
			json.copy_object((JSONObject)value);
			return json;
		}
		// A string field that holds "{...}" text is parsed on each call.
		if(value instanceof String && ((String)value).trim().startsWith("{"))
			return parse((String)value);
		return null;
	}
	
	/** 取子Json，没有时为空Json */
	public Json json_ok(String key){
		Json json = json(key);
		return json == null ? new Json() : json;
	}
	
	/** 取Json数组，没有时为空数组 */
	public Json[] jarr(String key){
		Object value = opt(key);
		if(value instanceof JSONArray) return array_jsons((JSONArray)value);
		if(value instanceof String) return parse_jarr((String)value);
		return new Json[0];
	}
	
	/** 取数组，没有时为空数组 */
	public Object[] arr(String key){
		Object value = opt(key);
		if(value instanceof JSONArray) return array_items((JSONArray)value);
		if(value instanceof String) return parse_arr((String)value);
		return new Object[0];
	}
	
	/**
	 * 从另一个Json复制值
	 * @param json 来源
	 * @param fields 要复制的键，不给时复制全部
	 */
	public void copy(Json json, String ... fields){
		if(json == null) return;
		// With no field names given, all of the source's keys are copied; only keys the source
		// actually has are ever set.
		if(fields.length == 0) fields = json.key_names();
		for(String key : fields){
			if(json.has(key)) set(key, json.opt(key));
		}
	}
	
	/** 所有键名 */
	public String[] key_names(){
		ArrayList<String> names = new ArrayList<String>();
		Iterator<String> keys = keys();
		while(keys.hasNext())
			names.add(keys.next());
		return names.toArray(new String[names.size()]);
	}
	
	/** 清空 */
	public void clear(){
		// key_names takes a snapshot of the keys first, so removing them one by one does not
		// disturb the iteration.
		for(String key : key_names())
			remove(key);
	}
	
	/** 把所有值作为字符串放入Intent */
	public void intent_export(Intent intent){
		// Every value goes in as text: nested objects as their JSON text, and JSON null as "".
		for(String key : key_names())
			intent.putExtra(key, str(key));
	}
}
