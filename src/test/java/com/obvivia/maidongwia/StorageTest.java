package com.obvivia.maidongwia;

import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;
import com.obvivia.maidongwia.common.SysData;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

/** Data files through AES and the cache file shared by Pfile.cache and MyApp.get_cache. */
public class StorageTest extends AppCase {

	@Test
	public void data_file_round_trip_is_encoded() throws Exception {
		String text = "{\"mobile\":\"13800138000\",\"name\":\"用户\"}";
		assertTrue(MyApp.set_data("user", text));
		String disk = new String(Files.readAllBytes(new File(Pfile.data + "user").toPath()), UTF_8);
		assertFalse(disk.contains("13800138000"));
		assertEquals(text, MyApp.get_data("user"));
		MyApp.set_data("user", "");
		assertFalse(new File(Pfile.data + "user").exists());
		assertEquals("", MyApp.get_data("user"));
	}

	@Test
	public void sys_cache_file_is_read_once() throws Exception {
		File f = new File(Pfile.cache + "sys");
		Files.write(f.toPath(), "{\"config_gap\":7,\"tel\":\"400\"}".getBytes(UTF_8));
		assertEquals("{\"config_gap\":7,\"tel\":\"400\"}", MyApp.get_cache("sys"));
		SysData.into();
		assertEquals("400", MyApp.sys_data.str("tel"));
		assertEquals(7, MyApp.my_server_space_time);
		assertFalse(f.exists());
	}
}
