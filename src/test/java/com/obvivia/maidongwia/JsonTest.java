/*
 * Each test builds Json values from JSON text or from key:value strings and checks how reads,
 * defaults and copies behave, then runs Str.is_mobile on good and bad numbers.
 */
package com.obvivia.maidongwia;

import com.rentenix.Json;
import com.rentenix.Str;

import org.junit.Test;

import static org.junit.Assert.*;

/** The Json and Str rules the screens rest on. */
public class JsonTest extends AppCase {

	@Test
	public void parse_forms() {
		Json j = Json.parse("{\"code\":0,\"data\":{\"a\":\"b\"}}");
		assertEquals(0, j.num("code"));
		assertEquals("b", j.json_ok("data").str("a"));
		// Key:value strings split at the first colon only, so the url value keeps its own colons.
		j = Json.parse("_method:get", "url:http://x:1/y");
		assertEquals("get", j.str("_method"));
		assertEquals("http://x:1/y", j.str("url"));
		// Null, the literal null, empty, broken and non-JSON text each give an empty Json.
		for (String bad : new String[]{null, "null", "", "{bad", "<html>"})
			assertEquals(0, Json.parse(bad).length());
	}

	@Test
	public void num_and_str_defaults() {
		Json j = Json.parse("{\"n\":\"12\",\"t\":\"abc\",\"e\":\"\"}");
		assertEquals(12, j.num("n"));
		// A missing key and non-numeric text both read as -1 unless a default is passed; the text
		// "12" converts to 12.
		assertEquals(-1, j.num("missing"));
		assertEquals(-1, j.num("t"));
		assertEquals(0, j.num("missing", 0));
		assertEquals("", j.str("missing"));
		assertEquals("d", j.str("missing", "d"));
		// An empty value counts as absent, so the default wins; a non-empty value wins over the
		// default.
		assertEquals("d", j.str("e", "d"));
		assertEquals("abc", j.str("t", "d"));
	}

	@Test
	public void copy_all_or_named_fields() {
		Json src = Json.parse("a:1", "b:2", "c:3");
		Json all = new Json();
		all.copy(src);
		assertEquals(src.toString(), all.toString());
		Json some = Json.parse("a:0");
		some.copy(src, "b", "missing");
		assertEquals("0", some.str("a"));
		assertEquals("2", some.str("b"));
		assertFalse(some.has("c") || some.has("missing"));
	}

	@Test
	public void is_mobile() {
		assertTrue(Str.is_mobile("13800138000"));
		// A good number has 11 digits like the one above; a leading 2, ten or twelve digits, a
		// letter, spaces, null and empty each fail.
		for (String bad : new String[]{null, "", "23800138000", "1380013800", "138001380001", "1380013800a", "138 0013 800"})
			assertFalse(bad, Str.is_mobile(bad));
	}
}
