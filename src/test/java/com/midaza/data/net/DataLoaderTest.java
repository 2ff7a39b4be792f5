/*
 * Tests the request plumbing under DataLoader and LoadManager. The parse listener runs off the
 * main thread while the success listener runs on the main looper. Parse failures and HTTP status
 * codes reach the error listener as codes. Chart bars with a fractional volume become graph
 * points; that test serves its own reply from a loopback HttpServer by swapping the http.proxyPort
 * system property and restores the property afterwards.
 */
package com.midaza.data.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jjoe64.graphview.GraphView;
import com.midaza.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataLoaderTest {

	@Test
	public void replyIsParsedInTheBackgroundAndDeliveredOnTheMainThread() throws Exception {
		AppTestSupport.setUpApp();
		final AtomicReference<Thread> parseThread = new AtomicReference<Thread>();
		final AtomicReference<Looper> successLooper = new AtomicReference<Looper>();
		final AtomicReference<Object> result = new AtomicReference<Object>();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app", "datasource"));
		params.add(new BasicNameValuePair("controller", "api"));
		params.add(new BasicNameValuePair("action", "news_content"));
		params.add(new BasicNameValuePair("aid", "no such aid"));
		// Asks the stub server for news content with an aid that does not exist; onParse stores
		// the raw reply text as the result.
		DataLoader.methodGet("http://app.coinnews.example/", params, new DataLoader.ResultParseListener() {
			@Override
			public DataLoader.ResultHolder onParse(DataLoader.ResultHolder holder) {
				parseThread.set(Thread.currentThread());
				holder.putResult(holder.getResultString());
				return holder;
			}
		}, new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>() {
			@Override
			public void onFinish(DataLoader.ResultHolder holder) {
				successLooper.set(Looper.myLooper());
				result.set(holder.getResult());
			}
		}, new LoadManager.OnActionErrorListener() {
			@Override
			public void onError(int errorCode) {
				// Errors go into the same reference, so waitFor also ends on failure and the
				// assertion below shows the code instead of hanging.
				result.set(errorCode);
			}
		});
		AppTestSupport.waitFor(() -> result.get() != null);
		// trim allows for whitespace around the "[]" reply.
		assertEquals("[]", result.get().toString().trim());
		assertNotSame(Looper.getMainLooper().getThread(), parseThread.get());
		// Looper.myLooper inside onFinish is the main looper, so the result was posted to the main
		// thread rather than delivered on the parse thread.
		assertSame(Looper.getMainLooper(), successLooper.get());
	}

	@Test
	public void unparsableReplyAndServerErrorReachTheErrorListener() throws Exception {
		AppTestSupport.setUpApp();
		LoadManager loadManager = LoadManager.getInstance(RuntimeEnvironment.getApplication());
		final AtomicInteger notImage = new AtomicInteger();
		final AtomicInteger unknownCode = new AtomicInteger();
		// A JSON reply where a picture is expected gives no bitmap: parse code 30.
		loadManager.getImage("http://coinnews.example/api/marketdata/mobile_tickers.php", null,
				new LoadManager.OnActionErrorListener() {
					@Override
					public void onError(int errorCode) {
						notImage.set(errorCode);
					}
				});
		// The server answers 404 for a market it doesn't know.
		loadManager.getChartData("NOSUCHCODE", LoadManager.STOCK_TIME_TYPE_HOUR, 24, null,
				new LoadManager.OnActionErrorListener() {
					@Override
					public void onError(int errorCode) {
						unknownCode.set(errorCode);
					}
				});
		// Both requests are in flight together; the wait ends only once each listener has set a
		// non-zero code.
		AppTestSupport.waitFor(() -> notImage.get() != 0 && unknownCode.get() != 0);
		assertEquals(30, notImage.get());
		assertEquals(404, unknownCode.get());
	}

	@Test
	public void chartBarsWithFractionalVolumeBecomeGraphPoints() throws Exception {
		AppTestSupport.setUpApp();
		// A server whose bars trade fractions of a coin, as real markets do.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// One bar whose last field, 0.25, is a fraction; the second field, 99.5, is what the
			// test expects as the point's y value.
			byte[] body = "{\"bars\":[[600000,99.5,101,98,100,0.25]]}".getBytes("UTF-8");
			// Passing the exact byte count sends a fixed-length body, which must match what is
			// written next.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String proxyPort = System.getProperty("http.proxyPort");
		// Swapping the proxy port sends the chart request below to this local server instead of
		// the stub server.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			final AtomicReference<Object> result = new AtomicReference<Object>();
			LoadManager.getInstance(RuntimeEnvironment.getApplication()).getChartData("OKSPBTCCNY",
					LoadManager.STOCK_TIME_TYPE_HOUR, 1, holder -> result.set(holder.getResult()), result::set);
			AppTestSupport.waitFor(() -> result.get() != null);
			assertTrue("error " + result.get(), result.get() instanceof GraphView.GraphViewData[]);
			assertEquals(99.5, ((GraphView.GraphViewData[]) result.get())[0].valueY, 0);
		} finally {
			// Restoring the port and stopping the server in finally keeps later tests on the stub
			// server even when an assertion fails.
			System.setProperty("http.proxyPort", proxyPort);
			server.stop(0);
		}
	}
}
