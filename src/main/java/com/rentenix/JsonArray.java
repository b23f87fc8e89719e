package com.rentenix;

import java.util.ArrayList;

public class JsonArray extends ArrayList<Json>{ 
	
	/**
	 * Null or empty input gives an empty array, never null.
	 */
	public static JsonArray parse(Json[] jsons) {
		JsonArray arr = new JsonArray();
		
		if (jsons != null && jsons.length != 0) {			
			for (Json json: jsons) {
				arr.add(json);
			}
		}
		
		return arr;
	}
	public static JsonArray parse(Json data, String key) {
		if (data == null) {
			return new JsonArray();
		}
		
		return parse(data.jarr(key));
	}
	

	public boolean has(String key, String value) {
		return index_of(key, value) >= 0;
	}
	
	public int index_of(String key, String value) {
		// Null or empty value never matches, so the result is -1.
		if (value == null || value.length() <= 0)
			return -1;
		
		int i;
		for (i = 0; i < size(); ++i) {
			if (get(i).str(key).equals(value)) {
				return i;
			}
		}
		
		return -1;
	}
	
	//arr to string，[item1, item2...]
	public String to_str() {
		String ret = "";
		
		for (int i = 0; i < size(); ++i) {
			if (i > 0) {
				ret += ",";
			}
			
			ret += get(i);
		}
		
		return "[" + ret + "]";
	}
	
	//append this array to the json object's text under key
	public String to_str(Json data, String key) {
		// Drops data's last character and closes with "}" again, e.g. "{}" with key "a" gives
		// {"a":[...]}; a comma follows data's own fields, if any.
		String str = data+"";
		return str.substring(0, str.length()-1) + (data.length() > 0 ? "," : "") + "\"" + key + "\":" + to_str() + "}";
	}
	
	public void add_jsons(Json[] jsons) {
		if (jsons == null) {
			return;
		}
		
		for (Json json: jsons) {
			add(json);
		}
	}
	
	
	//remove every item whose key equals value
	public void del_json(String key, int value) {
		for (int i = 0; i < size(); ++i) {
			if (get(i).num(key) == value) {
				remove(i);
				// Stepping back re-checks the slot the next item shifted into, so adjacent matches
				// are all removed.
				--i;
			}
		}
	}
	
	public void up_json(String key, int value) {
		for (int i = 0; i < size(); ++i) {
			get(i).set(key, value);
		}
	}
		
	public void up_json(String where_key, int where_value, String key, int value) {
		for (int i = 0; i < size(); ++i) {
			if (get(i).num(where_key) == where_value) {
				get(i).set(key, value);
			}
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException when empty, as last() does.
	 */
	public Json first() {
		return get(0);
	}
	
	public Json last() {
		return get(size()-1);
	}
	
}
