// Stand-in for the app's HTTP server (test class path only): one com.sun.net.httpserver.HttpServer
// on the loopback address answers every URL of LoadManager. start() points the JVM's HTTP proxy
// at it, so the app's own URLs stay as written. Data: stubs/server/data (on the class path as
// /stubdata/...); datelines are ages made absolute at answer time, prices move on every
// ticker request.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.SplittableRandom;
import java.util.concurrent.Executors;

/**
 * Serves the app's GET and POST requests from JSON files that start() loads once, so start() must
 * run before any request arrives. handle() keys each request by host plus path and merges a
 * form-encoded POST body into the query parameters. It answers 404 for an unknown route, a POST to
 * anything but the alert path, or any exception while building the answer. Lists are paged copies
 * whose stored ages become datelines at request time, and content answers wrap stored text in
 * generated HTML. mMarkets is the only state that changes: tickers() moves each price and widens
 * high and low, while bars() and alert() read the current last price, and all three are
 * synchronized on the class.
 */
public class StubServer {
	private static final String APP = "app.coinnews.example/";
	private static final String MAIN = "coinnews.example/";
	private static final String IMG_PATH = "coinnews.example/data/attachment/";

	private static int mPort = -1;
	private static JsonArray mNews, mAnalyses, mArticles, mMarkets;
	private static JsonObject mMine;
	/** Each market's price from markets.json: moving prices are pulled back towards it. */
	private static final Map<String, BigDecimal> mBase = new HashMap<String, BigDecimal>();
	private static final Random mRandom = new Random();

	/** Starts the server once and routes http:// through it; returns its port. */
	public static synchronized int start() {
		if (mPort > 0) {
			return mPort;
		}
		try {
			mNews = load("news.json").getAsJsonArray();
			mAnalyses = load("analyses.json").getAsJsonArray();
			mArticles = load("articles.json").getAsJsonArray();
			mMarkets = load("markets.json").getAsJsonArray();
			mMine = load("mine.json").getAsJsonObject();
			for (JsonElement e : mMarkets) {
				JsonObject m = e.getAsJsonObject();
				BigDecimal last = m.get("last").getAsBigDecimal();
				mBase.put(m.get("stock_code").getAsString(), last);
				m.addProperty("high", last.multiply(new BigDecimal("1.03")).setScale(last.scale(), RoundingMode.HALF_UP).toPlainString());
				m.addProperty("low", last.multiply(new BigDecimal("0.97")).setScale(last.scale(), RoundingMode.HALF_UP).toPlainString());
			}
			String host = InetAddress.getLoopbackAddress().getHostAddress();
			final HttpServer server = HttpServer.create(new InetSocketAddress(host, 0), 0);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", StubServer::handle);
			// The dispatcher thread inherits daemon status from the thread that starts it.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			mPort = server.getAddress().getPort();
			System.setProperty("http.proxyHost", host);
			System.setProperty("http.proxyPort", String.valueOf(mPort));
			System.setProperty("http.nonProxyHosts", "");
			return mPort;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonElement load(String name) throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
			String where = host + uri.getPath();
			Map<String, String> q = params(uri.getRawQuery());
			boolean post = "POST".equals(ex.getRequestMethod());
			if (post) {
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			JsonElement answer = null;
			if (where.startsWith(IMG_PATH) && !post) {
				String path = where.substring(IMG_PATH.length()).replaceFirst("\\.thumb\\.jpg$", "");
				try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/img/" + path)) {
					body = in.readAllBytes();
				}
				type = "image/png";
			} else if (where.equals(MAIN + "api/marketdata/mobile_alert_api.php")) {
				answer = post ? alert(q.get("json")) : null;
			} else if (!post) {
				answer = get(where, q);
			}
			if (answer != null) {
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// 参数不全、代码或编号不存在、路径不存在: all count as unknown requests
			body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** The GET endpoints; null for an unknown one. */
	private static JsonElement get(String where, Map<String, String> q) {
		switch (where) {
		case APP:
			if (!"datasource".equals(q.get("app")) || !"api".equals(q.get("controller"))) {
				return null;
			}
			return app(q.get("action"), q);
		case MAIN + "app-api/news_content.php":
			return content(mAnalyses, q.get("aid"));
		case MAIN + "api/marketdata/mobile_tickers.php":
			return tickers();
		case MAIN + "api/marketdata/mobile_line_api.php":
			return bars(q.get("stock_code"), q.get("type"), Integer.parseInt(q.get("number")));
		case MAIN + "api/marketdata/trade.php":
			return bars(q.get("stock_code"), q.get("type"), Integer.parseInt(q.get("limit")));
		case "www.coinnews.example/api/stat/mobile_btc.php":
			return mMine.get("btc");
		case "www.coinnews.example/api/stat/mobile_ltc.php":
			return mMine.get("ltc");
		default:
			return null;
		}
	}

	private static JsonElement app(String action, Map<String, String> q) {
		switch (action) {
		case "mobile_news_list":
			return page(mNews, null, Integer.parseInt(q.get("start")), 10);
		case "news_content":
			return content(mNews, q.get("aid"));
		case "analyse_list":
			return page(mAnalyses, null, Integer.parseInt(q.get("start")), Integer.parseInt(q.get("number")));
		case "blog_index_api":
			return page(mArticles, q.get("uid"), Integer.parseInt(q.get("start")), Integer.parseInt(q.get("number")));
		case "blog_content_api":
			JsonArray result = new JsonArray();
			for (JsonElement e : mArticles) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("blogid").getAsString().equals(q.get("blogid")) && o.get("uid").getAsString().equals(q.get("uid"))) {
					JsonObject c = item(o);
					c.addProperty("tag", "比特币");
					c.addProperty("message", html(o.get("intro"), o.get("url"), o.get("pic").getAsString()));
					result.add(c);
				}
			}
			return result;
		default:
			return null;
		}
	}

	/** number items from offset start, only uid's when uid is given. */
	private static JsonArray page(JsonArray items, String uid, int start, int number) {
		JsonArray result = new JsonArray();
		int index = 0;
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			if (uid != null && !uid.isEmpty() && !uid.equals(o.get("uid").getAsString())) {
				continue;
			}
			if (index >= start && index < start + number) {
				result.add(item(o));
			}
			index++;
		}
		return result;
	}

	/** A list item as sent: its age in seconds turned into a dateline in seconds. */
	private static JsonObject item(JsonObject o) {
		JsonObject c = o.deepCopy();
		c.addProperty("dateline", String.valueOf(System.currentTimeMillis() / 1000 - c.remove("age").getAsLong()));
		return c;
	}

	/** [ news or analysis content ] for aid, or [] for an unknown aid. */
	private static JsonArray content(JsonArray items, String aid) {
		JsonArray result = new JsonArray();
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("aid").getAsString().equals(aid)) {
				JsonObject c = item(o);
				c.addProperty("cid", aid);
				c.addProperty("pageorder", 1);
				String pic = o.get("pic").getAsString();
				c.addProperty("content", html(o.get("summary"), o.get("url"), pic.isEmpty() ? "" : "http://" + IMG_PATH + pic));
				result.add(c);
			}
		}
		return result;
	}

	/** A paragraph, a link to the original and the picture (if there is one). */
	private static String html(JsonElement text, JsonElement url, String img) {
		return "<p>" + text.getAsString() + "</p><p>详见<a href=\"" + url.getAsString() + "\">原文链接</a>。</p>"
				+ (img.isEmpty() ? "" : "<img src=\"" + img + "\">");
	}

	private static JsonObject market(String code) {
		for (JsonElement e : mMarkets) {
			if (e.getAsJsonObject().get("stock_code").getAsString().equals(code)) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("unknown stock code " + code);
	}

	/** Every market, each last moved one small nonzero step (up or down) since the last call. */
	private static synchronized JsonArray tickers() {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		for (JsonElement e : mMarkets) {
			JsonObject m = e.getAsJsonObject();
			BigDecimal last = m.get("last").getAsBigDecimal();
			int scale = last.scale();
			BigDecimal unit = BigDecimal.ONE.movePointLeft(scale);
			BigDecimal step = last.multiply(BigDecimal.valueOf(0.0003 + mRandom.nextDouble() * 0.0015)).setScale(scale, RoundingMode.HALF_UP).max(unit);
			// 偏离初始价格超过3%时往回走，否则随机涨跌
			double drift = last.doubleValue() / mBase.get(m.get("stock_code").getAsString()).doubleValue() - 1;
			boolean up = drift < -0.03 || (drift <= 0.03 && mRandom.nextBoolean());
			last = up || last.compareTo(step.add(unit)) <= 0 ? last.add(step) : last.subtract(step);
			BigDecimal spread = last.multiply(new BigDecimal("0.0005")).setScale(scale, RoundingMode.HALF_UP).max(unit);
			BigDecimal buy = last.subtract(spread), sell = last.add(spread);
			BigDecimal high = m.get("high").getAsBigDecimal().max(sell), low = m.get("low").getAsBigDecimal().min(buy);
			BigDecimal vol = m.get("vol").getAsBigDecimal().add(BigDecimal.valueOf(1 + mRandom.nextInt(50)));
			m.addProperty("last", last.toPlainString());
			m.addProperty("buy", buy.toPlainString());
			m.addProperty("sell", sell.toPlainString());
			m.addProperty("high", high.toPlainString());
			m.addProperty("low", low.toPlainString());
			m.addProperty("avg", high.add(low).divide(new BigDecimal(2), scale, RoundingMode.HALF_UP).toPlainString());
			m.addProperty("vol", vol.toPlainString());
			m.addProperty("updatetime", now);
		}
		return mMarkets.deepCopy();
	}

	/**
	 * {"bars": [[time, open, high, low, close, volume], ...]}: count bars of type (minute, hour,
	 * day) ending with the current one, the last close at the market's price. The wander is seeded
	 * by code and bar time, so a bar looks the same in every answer.
	 */
	private static synchronized JsonObject bars(String code, String type, int count) {
		JsonObject m = market(code);
		long interval = "minute".equals(type) ? 60 : "hour".equals(type) ? 3600 : "day".equals(type) ? 86400 : 0;
		if (interval == 0) {
			throw new IllegalArgumentException("unknown type " + type);
		}
		BigDecimal last = m.get("last").getAsBigDecimal();
		int scale = last.scale();
		long end = System.currentTimeMillis() / 1000 / interval;
		double factor = last.doubleValue() / level(code, interval, end + 1);
		JsonArray bars = new JsonArray();
		for (long k = end - count + 1; k <= end; k++) {
			SplittableRandom random = new SplittableRandom(code.hashCode() * 7919L + k * interval);
			double open = factor * level(code, interval, k), close = factor * level(code, interval, k + 1);
			JsonArray bar = new JsonArray();
			bar.add(k * interval);
			bar.add(round(open, scale));
			bar.add(round(Math.max(open, close) * (1 + random.nextDouble() * 0.004), scale));
			bar.add(round(Math.min(open, close) * (1 - random.nextDouble() * 0.004), scale));
			bar.add(round(close, scale));
			bar.add(Math.round((5 + random.nextDouble() * 95) * Math.sqrt(interval / 60.0)));
			bars.add(bar);
		}
		JsonObject result = new JsonObject();
		result.add("bars", bars);
		return result;
	}

	/** The price level at the start of bar k, relative to 1. */
	private static double level(String code, long interval, long k) {
		double phase = code.hashCode() % 100;
		double noise = new SplittableRandom(code.hashCode() * 104729L + k * interval + 1).nextDouble() - 0.5;
		return 1 + 0.03 * Math.sin(k / 23.0 + phase) + 0.012 * Math.sin(k / 6.0 + phase * 2) + 0.006 * noise;
	}

	private static BigDecimal round(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
	}

	/** [ {"update": time}, [ {stock_code, price} for each code named in json ] ]. */
	private static synchronized JsonArray alert(String json) {
		JsonObject update = new JsonObject();
		update.addProperty("update", System.currentTimeMillis() / 1000);
		JsonArray prices = new JsonArray();
		for (JsonElement e : mMarkets) {
			JsonObject m = e.getAsJsonObject();
			if (json.contains("\"" + m.get("stock_code").getAsString() + "\"")) {
				JsonObject price = new JsonObject();
				price.add("stock_code", m.get("stock_code"));
				price.add("price", m.get("last"));
				prices.add(price);
			}
		}
		JsonArray result = new JsonArray();
		result.add(update);
		result.add(prices);
		return result;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
