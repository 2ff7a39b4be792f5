/*
 * Tests the market rules through the LoadManager singleton, which talks to the stub server. Each
 * request writes its reply into one shared AtomicReference and await drains it, so requests run
 * one after another; any error callback fails the test. The tests cover diff and percent against a
 * previous list, Util's clipping and price strings, push list updates and push prices, and the
 * scale of refreshed prices.
 */
package com.midaza.data;

import static com.midaza.AppTestSupport.waitFor;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.midaza.AppTestSupport;
import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.net.DataLoader.ResultHolder;
import com.midaza.data.net.LoadManager;
import com.midaza.data.net.LoadManager.OnActionErrorListener;
import com.midaza.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the market tab: diff/percent, price strings, the push requests. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {
	private LoadManager loadManager;
	/**
	 * Holds at most one reply; await empties it with getAndSet(null), so the next wait cannot see
	 * a stale reply.
	 */
	private final AtomicReference<ResultHolder> result = new AtomicReference<ResultHolder>();
	private final OnActionErrorListener error = code -> fail("error " + code);

	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUpApp();
		// setUpApp has cleared the kept instance, so this builds a fresh LoadManager for each
		// test.
		loadManager = LoadManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private ResultHolder await() {
		waitFor(() -> result.get() != null);
		return result.getAndSet(null);
	}

	private static MarketBean bean(String json) {
		return new Gson().fromJson(json, MarketBean.class);
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, MarketBean> markets(ArrayList<MarketBean> local) {
		loadManager.getMarketList(local, result::set, error);
		return (HashMap<String, MarketBean>) await().getExtra("resultMap");
	}

	@Test
	public void diffAndPercentAgainstThePreviousList() {
		HashMap<String, MarketBean> first = markets(null);
		MarketBean okcoin = first.get("OKSPBTCCNY"), ltc = first.get("BELTCBTC");
		MarketBean zero = bean("{\"stock_code\":\"BEBTCUSD\",\"last\":\"0\"}");
		// the previous list in another order than the answer
		HashMap<String, MarketBean> next = markets(new ArrayList<MarketBean>(Arrays.asList(ltc, zero, okcoin)));
		for (MarketBean before : Arrays.asList(okcoin, ltc)) {
			MarketBean now = next.get(before.getStockCode());
			BigDecimal last = new BigDecimal(before.getLast());
			BigDecimal diff = new BigDecimal(now.getLast()).subtract(last);
			// compareTo ignores scale, so 1.50 and 1.5 count as equal where equals would not.
			assertEquals(0, now.getDiff().compareTo(diff));
			assertNotEquals(0, diff.signum());
			// The percent is expected to be diff / last, cut down to 4 places and moved two
			// places: a diff of 7 on a last of 3500 gives 0.0020, then 0.20.
			assertEquals(0, now.getDiffPercent().compareTo(diff.divide(last, 4, BigDecimal.ROUND_DOWN).movePointRight(2)));
		}
		// Against a zero base the percent is expected to be zero rather than fail.
		assertEquals(0, next.get("BEBTCUSD").getDiffPercent().signum());
		assertNull(next.get("BSBTCUSD").getDiffPercent()); // no previous quote
	}

	@Test
	public void clippedNumbersAndPriceStrings() {
		assertEquals("3520.12", Util.getClipped("3520.123456", 7, 7));
		assertEquals("1234567", Util.getClipped("1234567.5", 8, 7));
		// The plain form "0.00050" is cut at min(7, 6) = 6, giving "0.0005".
		assertEquals("0.0005", Util.getClipped("5.0E-4", 6, 4));
		assertEquals("-0.0001", Util.getClipped("-1.0E-4", 6, 4));
		assertEquals("-12.345", Util.getClipped("-12.34567", 6, 4));
		// "0.0000650" with 7: point 1, end is min(9, 9) = 9 and then min(9, 7) = 7, giving
		// "0.00006" after the ฿ sign.
		assertEquals("฿0.00006", Util.getPriceString(bean("{\"price_currency\":\"BTC\",\"last\":\"0.0000650\"}"), 7));
		assertEquals("$575.12", Util.getPriceString(bean("{\"price_currency\":\"USD\",\"last\":\"575.125\"}"), 6));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pushMarketListAndPushData() {
		MarketBean known = bean("{\"stock_code\":\"BEBTCUSD\",\"last\":\"1\"}");
		MarketBean unknown = bean("{\"stock_code\":\"NONE\",\"last\":\"1\"}");
		ArrayList<MarketBean> selected = new ArrayList<MarketBean>(Arrays.asList(known, unknown));
		loadManager.getPushMarketList(selected, result::set, error);
		// The same list comes back. Codes the server knows get their last price updated in place,
		// while "NONE" keeps its "1".
		assertSame(selected, await().getResult());
		assertNotEquals("1", known.getLast());
		assertEquals("1", unknown.getLast());

		loadManager.getPushData("[\"OKSPBTCCNY\",\"BELTCBTC\"]", result::set, error);
		HashMap<String, Float> prices = (HashMap<String, Float>) await().getResult();
		assertEquals(2, prices.size());
		// Only ranges are checked, so the assertion does not tie the test to exact stub prices.
		assertTrue(prices.get("OKSPBTCCNY") > 3000 && prices.get("BELTCBTC") < 1);
		// An empty code array gives an empty map rather than an error.
		loadManager.getPushData("[]", result::set, error);
		assertTrue(((HashMap<String, Float>) await().getResult()).isEmpty());
	}

	@Test
	public void refreshedPriceIsKeptAtNineDecimals() {
		MarketBean okcoin = markets(null).get("OKSPBTCCNY");
		MarketBean now = markets(new ArrayList<MarketBean>(Arrays.asList(okcoin))).get("OKSPBTCCNY");
		// A scale of 9 means exactly nine digits after the point, whatever the price.
		assertEquals(9, new BigDecimal(now.getLast()).scale());
	}
}
