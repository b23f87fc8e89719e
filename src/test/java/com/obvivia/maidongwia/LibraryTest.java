/*
 * Tests the com.rentenix list, holder, JsonArray, PoolThread and image helpers, and the HTTP calls
 * made through MyApp, against a JDK HttpServer on loopback. serve starts a server on a free port
 * that stores each request body and answers with fixed bytes, and url builds addresses for it.
 * Tests that need a dead endpoint stop the server before calling it, so the connection is refused
 * at once instead of timing out.
 */
package com.obvivia.maidongwia;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivia.maidongwia.activity.Orders;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;
import com.rentenix.BaseListAdapter;
import com.rentenix.BaseViewHolder;
import com.rentenix.FileUtil;
import com.rentenix.HtmlImageGetter;
import com.rentenix.Json;
import com.rentenix.JsonArray;
import com.rentenix.PoolThread;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The com.rentenix helpers, and BaseApp's requests. */
public class LibraryTest extends AppCase {

	/** a server on a free port that answers reply to each request and keeps the request bodies in got */
	static HttpServer serve(byte[] reply, ByteArrayOutputStream got) throws IOException {
		// Port 0 lets the system pick any free port; a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The body is read in full before the reply is sent, so by the time the client has its
			// answer, got holds the whole upload.
			ex.getRequestBody().transferTo(got);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			// Closing the exchange ends the response; the client would otherwise keep waiting for
			// bytes.
			ex.close();
		});
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		// getAddress gives back the port the system actually bound, so each test reaches its own
		// server.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void list_adapter_keeps_initial_items_and_passes_over_a_footer_tap() {
		ListView list = new ListView(MyApp.context());
		list.addFooterView(new TextView(MyApp.context()));
		List<BaseViewHolder> clicked = new ArrayList<BaseViewHolder>();
		// refresh calls into_list, which adds the single item; update_view fills each row, and
		// onclick receives the holder of a tapped row.
		BaseListAdapter adapter = new BaseListAdapter(list) {
			@Override public void into_list() {
				add(new BaseViewHolder(R.layout.order_list_item, "mobile:13800000000"));
			}
			@Override public void update_view(BaseViewHolder holder) {
				holder.set_text(R.id.tv_phone, holder.str("mobile"));
			}
			@Override public void onclick(BaseViewHolder holder) {
				clicked.add(holder);
			}
		};
		adapter.refresh();
		assertEquals(1, adapter.getCount());
		// Position 1 is the footer, one past the only data item; the adapter must pass it over, so
		// only the tap at position 0 reaches onclick.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 0, 0);
		assertEquals(1, clicked.size());
		assertEquals("13800000000", clicked.get(0).str("mobile"));
	}

	@Test
	public void a_holder_on_a_recycled_view_updates_that_view() {
		BaseViewHolder old = new BaseViewHolder(R.layout.order_list_item);
		BaseViewHolder holder = new BaseViewHolder(R.layout.order_list_item);
		holder.view();
		holder.set_text(R.id.tv_phone, "13800000000");
		// view(old) must return old's view and bind holder to it, so the set_text below lands in
		// that recycled view rather than in the view holder built first.
		assertSame(old.view(), holder.view(old));
		holder.set_text(R.id.tv_phone, "13900000000");
		assertEquals("13900000000", ((TextView) old.view().findViewById(R.id.tv_phone)).getText().toString());
	}

	@Test
	public void set_tag_tags_the_view() {
		Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
		orders.set_tag(R.id.title, "orders");
		assertEquals("orders", orders.findViewById(R.id.title).getTag());
	}

	@Test
	public void json_array_read_and_written_under_a_key() {
		// JsonArray.parse reads the array stored under the given key; last gives its final
		// element, here id 2.
		JsonArray arr = JsonArray.parse(Json.parse("{\"code\":0,\"list\":[{\"id\":1},{\"id\":2}]}"), "list");
		assertEquals(2, arr.size());
		assertEquals(2, arr.last().num("id"));
		// to_str writes the array under "list" beside the code field of the Json it is given, and
		// the text parses back with both fields.
		Json out = Json.parse(arr.to_str(Json.parse("code:0"), "list"));
		assertEquals(0, out.num("code"));
		assertEquals(2, out.jarr("list").length);
	}

	@Test
	public void pool_thread_takes_a_task_after_exit() throws Exception {
		List<Object> done = new CopyOnWriteArrayList<Object>();
		PoolThread pool = new PoolThread() {
			@Override public void execute(Object[] params) {
				done.add(params[0]);
			}
		};
		// The first task has to have run before exit; join waits at most 5 s for the worker to
		// end.
		pool.add("a");
		idle_until(() -> done.contains("a"));
		pool.exit();
		pool.join(5000);
		// After exit and join, add must still be accepted without throwing, which is all the test
		// checks.
		pool.add("b");
	}

	@Test
	public void post_sends_text_as_it_is_and_numbers_each_file() throws Exception {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		HttpServer server = serve("{\"code\":0}".getBytes(UTF_8), got);
		// Two paths joined by a newline go into one files field; the multipart body must hold them
		// as parts files0 and files1.
		String f0 = Pfile.cache + "f0", f1 = Pfile.cache + "f1";
		Files.write(Paths.get(f0), "a".getBytes(UTF_8));
		Files.write(Paths.get(f1), "b".getBytes(UTF_8));
		// The remark mixes non-ASCII text with %, + and a space, all of which URL encoding would
		// change; the body check shows they arrive unchanged.
		Json params = Json.parse("remark:满100减5% 1+1");
		params.set("files", f0 + "\n" + f1);
		// MyApp.http returns the reply body as text, so the fixed JSON comes back as it was sent.
		assertEquals("{\"code\":0}", MyApp.http(url(server, "/upload"), params));
		server.stop(0);
		String body = got.toString("UTF-8");
		assertTrue(body.contains("满100减5% 1+1"));
		assertTrue(body.contains("name=\"files0\"") && body.contains("name=\"files1\""));
	}

	/**
	 * MyApp.call is given this object and the name "reply", and each Json it delivers lands here
	 * in a thread-safe list that the test thread can read.
	 */
	public static class Replies {
		public final List<Json> got = new CopyOnWriteArrayList<Json>();

		public void reply(Json json) {
			got.add(json);
		}
	}

	@Test
	public void a_failed_call_keeps_the_cache() throws Exception {
		// The server is stopped right after its port is known, so the url points at a closed port.
		HttpServer server = serve(new byte[0], new ByteArrayOutputStream());
		String url = url(server, "/api/goods");
		server.stop(0);
		// With a cached reply for the url and true passed to call, the first reply delivered
		// carries the cached n=1.
		MyApp.set_cache(url, "{\"code\":0,\"n\":1}");
		Replies replies = new Replies();
		MyApp.call(replies, "reply", true, url, new Json());
		idle_until(() -> replies.got.size() > 0);
		assertEquals(1, replies.got.get(0).num("n"));
		// the request to the stopped server fails at once
		Thread.sleep(1000);
		// After the failed request has had a second to come back, draining the main looper must
		// deliver nothing more: there is still one reply, and the cached text is unchanged.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, replies.got.size());
		// set_cache takes the url while get_cache takes FileUtil.cache_path(url), and here both
		// name the same entry.
		assertEquals("{\"code\":0,\"n\":1}", MyApp.get_cache(FileUtil.cache_path(url)));
	}

	@Test
	public void a_downloaded_image_is_sized_as_a_cached_one() throws Exception {
		// The server serves the app's own page.png, so the download is a real image.
		HttpServer server = serve(Files.readAllBytes(Paths.get("src/main/res/drawable/page.png")), new ByteArrayOutputStream());
		String url = url(server, "/page.png");
		Drawable placeholder = MyApp.context().getResources().getDrawable(R.drawable.app_blank);
		HtmlImageGetter getter = new HtmlImageGetter(new TextView(MyApp.context()), placeholder);
		// getDrawable returns at once with the placeholder's bounds; when the download ends, the
		// same drawable gets new bounds, which idle_until waits for.
		Drawable first = getter.getDrawable(url);
		Rect shown = first.copyBounds();
		idle_until(() -> !first.getBounds().equals(shown));
		server.stop(0);
		// The image is saved at cache_path(url), so the second getDrawable, made with the server
		// stopped, reads it from that file and must size it the same.
		assertTrue(new File(FileUtil.cache_path(url)).exists());
		assertEquals(getter.getDrawable(url).getBounds(), first.getBounds());
	}
}
