/*
 * A list of distinct, non-empty strings built from arrays or separator-split text and joined back
 * into text. from_str adds each piece through put, which skips empty and already-present strings,
 * so "a\nb\na" gives [a, b]. parse adds array items as they are, duplicates included.
 */
package com.rentenix;

import java.util.ArrayList;

public class StringArray extends ArrayList<String> {
	public static StringArray parse(String[] strs) {
		StringArray ret = new StringArray();
		
		if (strs != null && strs.length != 0) {
			for (String str: strs) {
				ret.add(str);
			}
		}
		
		return ret;
	}
	
	public static StringArray from_str(String str, String sep) {
		// sep is treated as a regular expression by String.split.
		String[] s = str.split(sep);
		StringArray ret = new StringArray();
		
		for (int i = 0; i < s.length; ++i) {
			ret.put(s[i]);
		}
		
		return ret;
	}
	
	public static StringArray from_str(String str) {
		return from_str(str, "\n");
	}
	
	public String to_str() {
		return to_str("\n", false);
	}
	
	public String to_str(boolean is_desc) {
		return to_str("\n", is_desc);
	}
	
	public String to_str(String sep, boolean is_desc) {
		String ret = "";
		
		if (is_desc) {
			// Walks from the last item to the first; a separator goes before every item except the
			// first one written, so [a, b, c] gives c\nb\na.
			for (int i = size(); i > 0; --i) {
				if (i < size()) {
					ret += sep;
				}
				
				ret += get(i-1);
			}
		}
		else {
			for (int i = 0; i < size(); ++i) {
				if (i > 0) {
					ret += sep;
				}
				
				ret += get(i);
			}
		}
		
		return ret;
	}
	
	public String[] to_arr() {
		String[] ret = new String[size()];
		
		for (int i = 0; i < size(); ++i) {
			ret[i] = get(i);
		}
		
		return ret;
	}
	
	public int[] to_int() {
		int[] ret = new int[size()];
		
		for (int i = 0; i < size(); ++i) {
			ret[i] = Str.to_i(get(i));
		}
		
		return ret;
	}

	public boolean has(String str) {
		return index_of(str) >= 0;
	}
	
	public int index_of(String str) {
		// Null or empty input is never found, which matches put, since put never stores it.
		if (str == null || str.length() <= 0)
			return -1;
		
		int i;
		for (i = 0; i < size(); ++i) {
			if (get(i).equals(str)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public void put(String str) {
		if (str == null || str.length() <= 0) {
			return;
		}
		
		int sel_idx = index_of(str);
		
		if (sel_idx < 0) {
			add(str);
		}
	}
	
	public void erase(String str) {
		int sel_idx = index_of(str);
		
		if (sel_idx >= 0) {
			remove(sel_idx);
		}
	}
}
