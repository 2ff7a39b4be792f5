/*
 * Static helpers that read and write settings and cached lists through Android SharedPreferences,
 * spread over five preference files. Each getter opens its file and returns the stored value or a
 * fixed default, and each putter writes one key and returns the result of a synchronous commit.
 * The list helpers turn each bean into JSON with Gson, collect the objects in a JSONArray and
 * store the array as one string; reading parses that string back bean by bean. Stock beans live in
 * the market file, while the news, article and analyse lists share the info file.
 */
package com.midaza.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.midaza.data.ItemBean.AnalyseBean;
import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.ItemBean.NewsBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedPreferenceManager {
	/**
	 * Preference file names; each key below is only looked up in the file its accessors open.
	 */
	private final static String STATE_SHAREDPREF = "state";
	private final static String PUSH_STATE_SHAREDPREF = "activityState";
	private final static String WIDGET_SHAREDPREF = "widget";

	/**
	 * This key and MARKET_SHAREDPREF share the text "market", but one is a key inside the widget
	 * file and the other names its own file, so they do not collide.
	 */
	private final static String REFRESH_MARKET_LAST_TIME = "market";
	private final static String REFRESH_NEWS_LAST_TIME = "news";

	private final static String INFO_SHAREDPREF = "info";
	private final static String MARKET_SHAREDPREF = "market";

	private final static String FIRST_TIME = "firstTime";
	private final static String ACIVITY_RUNNING = "running";
	private final static String PUSH_ENABLE = "pushEnable";
	private final static String PUSH_FIRST_BLOOD = "pushFirstUse";
	private final static String PUSH_CLOSE_NIGHT = "pushCloseNight";
	private final static String PUSH_NOTIFY_LAST_TIME = "pushNotifyLastTime";
	private final static String PUSH_NOTIFY_ALONG = "pushNotifyAlong";
	private final static String PUSH_FREQUENT = "pushFrequent";
	private final static String NEWS_WIDGET_ENABLE = "news_enable";
	private final static String MARKET_WIDGET_ENABLE = "market_enable";
	private final static String STOCK_LIST = "stock_list";
	private final static String NEWS_LIST = "news_list";
	private final static String ARTICLE_LIST = "article_list";
	private final static String ANALYSE_LIST = "analyse_list";

	//
	// method of getFirstTime
	//
	public static boolean getFirstTime(Context context) {
		// Every accessor asks for MODE_MULTI_PROCESS so the file is checked for changes made by
		// other processes when it is opened. The default is true, so until putFirstTime stores a
		// value this reports a first run.
		SharedPreferences sharedPref = context.getSharedPreferences(
				STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		return sharedPref.getBoolean(FIRST_TIME, true);
	}

	//
	// method of put FirstTime
	//
	public static boolean putFirstTime(Context context, boolean firstTime) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(FIRST_TIME, firstTime);
		// commit writes synchronously and returns true once the value is stored, and every put
		// method here returns that result.
		return editor.commit();
	}

	//
	// methods of activity and push state
	//
	public static boolean getActivityRunning(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		// Defaults to false when the key has never been written.
		return sharedPref.getBoolean(ACIVITY_RUNNING, false);
	}

	public static boolean putActivityRunning(Context context, boolean running) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(ACIVITY_RUNNING, running);
		return editor.commit();
	}

	public static boolean getPushEnable(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		// Push counts as enabled until a false value is stored.
		return sharedPref.getBoolean(PUSH_ENABLE, true);
	}

	public static boolean putPushEnable(Context context, boolean enable) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(PUSH_ENABLE, enable);
		return editor.commit();
	}

	public static boolean getPushNofityAlong(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		// Defaults to false.
		return sharedPref.getBoolean(PUSH_NOTIFY_ALONG, false);
	}

	public static boolean putPushNofityAlong(Context context, boolean notifyAlong) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(PUSH_NOTIFY_ALONG, notifyAlong);
		return editor.commit();
	}

	//
	// methods of widget state
	//
	public static boolean getWidgetNewsEnable(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WIDGET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		// Both widget flags default to false.
		return sharedPref.getBoolean(NEWS_WIDGET_ENABLE, false);
	}

	public static boolean putWidgetNewsEnable(Context context, boolean enable) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WIDGET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(NEWS_WIDGET_ENABLE, enable);
		return editor.commit();
	}

	public static boolean getWidgetMarketEnable(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WIDGET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		return sharedPref.getBoolean(MARKET_WIDGET_ENABLE, false);
	}

	public static boolean putWidgetMarketEnable(Context context, boolean enable) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WIDGET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(MARKET_WIDGET_ENABLE, enable);
		return editor.commit();
	}

	public static long getWidgetNewsRefreshLastTime(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WIDGET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		// Refresh times default to 0 when never stored; both sit in the widget file.
		return sharedPref.getLong(REFRESH_NEWS_LAST_TIME, 0);
	}

	public static boolean putWidgetNewsRefreshLastTime(Context context,
			long time) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WIDGET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(REFRESH_NEWS_LAST_TIME, time);
		return editor.commit();
	}

	public static long getWidgetMarketRefreshLastTime(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WIDGET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		return sharedPref.getLong(REFRESH_MARKET_LAST_TIME, 0);
	}

	public static boolean putWidgetMarketRefreshLastTime(Context context,
			long time) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WIDGET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(REFRESH_MARKET_LAST_TIME, time);
		return editor.commit();
	}

	public static long getPushLastTime(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		// Defaults to 0 and is kept in the push state file, not the widget file.
		return sharedPref.getLong(PUSH_NOTIFY_LAST_TIME, 0);
	}

	public static boolean putPushLastTime(Context context, long time) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(PUSH_NOTIFY_LAST_TIME, time);
		return editor.commit();
	}

	public static int getPushFrequent(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		// Defaults to 1 when never stored.
		return sharedPref.getInt(PUSH_FREQUENT, 1);
	}

	public static boolean putPushFrequent(Context context, int pushFrequent) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				PUSH_STATE_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(PUSH_FREQUENT, pushFrequent);
		return editor.commit();
	}

	//
	// logic of save analyse list
	//
	public static void saveAnalyseList(Context context,
			ArrayList<AnalyseBean> resultList) {
		// Any exception, including a NullPointerException from a null list or a JSON error, is
		// logged and nothing is written, so the earlier stored list stays.
		try {
			JSONArray resultArray = new JSONArray();
			Gson gson = new Gson();
			for (int i = 0; i < resultList.size(); i++) {
				AnalyseBean nowBean = resultList.get(i);
				// Each bean goes through Gson to a string and is parsed again into a JSONObject so
				// it can join the JSONArray; two beans store as "[{...},{...}]" and an empty list
				// stores "[]".
				String nowJson = gson.toJson(nowBean);
				JSONObject noJsonObject = new JSONObject(nowJson);
				resultArray.put(noJsonObject);
			}
			String listString = resultArray.toString();
			putAnalyseList(context, listString);
		} catch (Exception e) {
			Log.e("save newslist errro", "" + e);
		}
	}

	public static ArrayList<AnalyseBean> getAnalyseList(Context context) {
		ArrayList<AnalyseBean> resultArrayList = new ArrayList<AnalyseBean>();
		String listString = getAnalyseListString(context);
		// An absent key gives "" and an empty list without parsing; a stored "[]" also gives an
		// empty list.
		if (listString.length() > 0) {
			Gson gson = new Gson();
			// A parse or Gson failure is swallowed, and beans read before the failing element stay
			// in the list, so the result can be partial.
			try {
				JSONArray resultArray = new JSONArray(listString);
				for (int i = 0; i < resultArray.length(); i++) {
					AnalyseBean nowBean = gson.fromJson(resultArray.get(i)
							.toString(), AnalyseBean.class);
					resultArrayList.add(nowBean);
				}
			} catch (Exception e) {
			}
		}
		return resultArrayList;
	}

	//
	// analyselist
	//
	private static String getAnalyseListString(Context context) {
		// Only saveAnalyseList and getAnalyseList reach this key in the info file.
		SharedPreferences sharedPref = context.getSharedPreferences(
				INFO_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		return sharedPref.getString(ANALYSE_LIST, "");
	}

	private static boolean putAnalyseList(Context context,
			String listString) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				INFO_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(ANALYSE_LIST, listString);
		return editor.commit();
	}

	//
	// logic of save news list
	//
	public static void saveNewsList(Context context,
			ArrayList<NewsBean> resultList) {
		// Same steps as saveAnalyseList, stored under NEWS_LIST in the info file.
		try {
			JSONArray resultArray = new JSONArray();
			Gson gson = new Gson();
			for (int i = 0; i < resultList.size(); i++) {
				NewsBean nowBean = resultList.get(i);
				String nowJson = gson.toJson(nowBean);
				JSONObject noJsonObject = new JSONObject(nowJson);
				resultArray.put(noJsonObject);
			}
			String listString = resultArray.toString();
			putNewsList(context, listString);
		} catch (Exception e) {
			Log.e("save newslist errro", "" + e);
		}
	}

	public static ArrayList<NewsBean> getNewsList(Context context) {
		ArrayList<NewsBean> resultArrayList = new ArrayList<NewsBean>();
		String listString = getNewsListString(context);
		// As with the analyse list, "" gives an empty list and a failure can return a partial one.
		if (listString.length() > 0) {
			Gson gson = new Gson();
			try {
				JSONArray resultArray = new JSONArray(listString);
				for (int i = 0; i < resultArray.length(); i++) {
					NewsBean nowBean = gson.fromJson(resultArray.get(i)
							.toString(), NewsBean.class);
					resultArrayList.add(nowBean);
				}
			} catch (Exception e) {
			}
		}
		return resultArrayList;
	}

	private static String getNewsListString(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				INFO_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		return sharedPref.getString(NEWS_LIST, "");
	}

	private static boolean putNewsList(Context context, String listString) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				INFO_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(NEWS_LIST, listString);
		return editor.commit();
	}

	//
	// logic of save article list
	//
	public static void saveArticleList(Context context,
			ArrayList<ArticleBean> resultList) {
		// Same steps as saveAnalyseList, stored under ARTICLE_LIST in the info file.
		try {
			JSONArray resultArray = new JSONArray();
			Gson gson = new Gson();
			for (int i = 0; i < resultList.size(); i++) {
				ArticleBean nowBean = resultList.get(i);
				String nowJson = gson.toJson(nowBean);
				JSONObject noJsonObject = new JSONObject(nowJson);
				resultArray.put(noJsonObject);
			}
			String listString = resultArray.toString();
			putArticleList(context, listString);
		} catch (Exception e) {
			Log.e("save stocklist errro", "" + e);
		}
	}

	public static ArrayList<ArticleBean> getArticleList(Context context) {
		ArrayList<ArticleBean> resultArrayList = new ArrayList<ArticleBean>();
		String listString = getArticleListString(context);
		// As with the analyse list, "" gives an empty list and a failure can return a partial one.
		if (listString.length() > 0) {
			Gson gson = new Gson();

			try {
				JSONArray resultArray = new JSONArray(listString);
				for (int i = 0; i < resultArray.length(); i++) {
					ArticleBean nowBean = gson.fromJson(resultArray.get(i)
							.toString(), ArticleBean.class);
					resultArrayList.add(nowBean);
				}
			} catch (Exception e) {
			}
		}
		return resultArrayList;
	}

	private static String getArticleListString(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				INFO_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		return sharedPref.getString(ARTICLE_LIST, "");
	}

	private static boolean putArticleList(Context context,
			String listString) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				INFO_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(ARTICLE_LIST, listString);
		return editor.commit();
	}

	public static void saveStockList(Context context,
			ArrayList<MarketBean> resultList) {
		try {
			JSONArray resultArray = new JSONArray();
			// A plain Gson writes every serializable field, whatever its Expose annotation, and
			// the result goes to the market file.
			Gson gson = new Gson();
			for (int i = 0; i < resultList.size(); i++) {
				MarketBean nowBean = resultList.get(i);
				String nowJson = gson.toJson(nowBean);
				JSONObject noJsonObject = new JSONObject(nowJson);
				resultArray.put(noJsonObject);
			}
			String listString = resultArray.toString();
			putStockCodeList(context, listString);
		} catch (Exception e) {
			Log.e("save stocklist errro", "" + e);
		}
	}

	public static ArrayList<MarketBean> getStockList(Context context,
			boolean restoreContent) {
		ArrayList<MarketBean> resultArrayList = new ArrayList<MarketBean>();
		String stockListString = getStockCodeList(context);
		if (stockListString.length() > 0) {
			Gson gson;
			// true restores every stored field; false fills only fields marked with Gson's Expose
			// annotation and leaves the rest at the values the bean has when Gson creates it.
			if (restoreContent) {
				gson = new Gson();
			} else {
				gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
						.create();
			}

			try {
				JSONArray resultArray = new JSONArray(stockListString);
				for (int i = 0; i < resultArray.length(); i++) {
					MarketBean nowBean = gson.fromJson(resultArray.get(i)
							.toString(), MarketBean.class);
					// Every loaded bean is flagged as changed before it is returned.
					nowBean.setDataChanged(true);
					resultArrayList.add(nowBean);
				}
			} catch (Exception e) {
			}
		}
		return resultArrayList;
	}

	private static String getStockCodeList(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				MARKET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		return sharedPref.getString(STOCK_LIST, "");
	}

	private static boolean putStockCodeList(Context context,
			String stockListString) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				MARKET_SHAREDPREF, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(STOCK_LIST, stockListString);
		return editor.commit();
	}

}
