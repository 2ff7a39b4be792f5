/*
 * Fetches news, analysis, article, market, chart, mining, push and trade data from remote
 * endpoints, and loads images through a disk-backed cache. Most public methods build a
 * NameValuePair list and pass it to DataLoader together with an anonymous ResultParseListener and
 * the caller's listeners. The parser turns the response string into beans and stores them in the
 * ResultHolder with putResult, or sets parse code 40 (30 for images) when parsing fails. One
 * instance is shared through getInstance; it holds the Context, the ImageCacheManager it
 * initialises, and a lazily created Volley queue that only getTradeList and addToRequestQueue use.
 * Market lists can be compared against a caller-held list by parseData to work out price changes.
 */
package com.midaza.data.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jjoe64.graphview.GraphView;
import com.midaza.data.ItemBean.AnalyseBean;
import com.midaza.data.ItemBean.AnalyseContentBean;
import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.ItemBean.ArticleContentBean;
import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.ItemBean.MineBean;
import com.midaza.data.ItemBean.NewsBean;
import com.midaza.data.ItemBean.NewsContentBean;
import com.midaza.data.cache.ImageCacheManager;
import com.midaza.util.ImgHolder;
import com.midaza.util.Util;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取网络数据的管理类
 *
 */
public class LoadManager {
	/**
	 * Success callback that DataLoader-based methods pass through to DataLoader; getImage also
	 * calls it directly with an ImgHolder on a cache hit. The generic type is the payload: a
	 * ResultHolder for data calls, an ImgHolder for images.
	 */
	public static interface OnActionSuccessListener<T> {
		public void onFinish(T result);
	}

	/**
	 * Error callback passed through to DataLoader unchanged; this class never calls onError
	 * itself, it only sets parse codes (40 for data, 30 for images) on the ResultHolder.
	 */
	public static interface OnActionErrorListener {
		public void onError(int errorCode);
	}

	/**
	 * 新闻列表地址
	 */
	private static final String URL_NEWS_LIST_GET = "http://app.coinnews.example/";

	/**
	 * 新闻内容地址
	 */
	private static final String URL_NEWS_CONTENT_GET = "http://app.coinnews.example/";

	/**
	 * 分析列表地址
	 */
	private static final String URL_ANALYSE_LIST_GET = "http://app.coinnews.example/";

	/**
	 * 分析内容地址
	 */
	private static final String URL_ANALYSE_CONTENT_GET = "http://coinnews.example/app-api/news_content.php";

	/**
	 * 文章列表地址
	 */
	private static final String URL_MAIN_ARTICLE_LIST_GET = "http://app.coinnews.example/";

	/**
	 * 作者文章列表地址
	 */
	private static final String URL_AUTHOR_ARTICLE_LIST_GET = "http://app.coinnews.example/";

	/**
	 * 文章内容地址
	 */
	private static final String URL_ARTICLE_CONTENT_GET = "http://app.coinnews.example/";
	
	/**
	 * 行情列表地址
	 */
	private static final String URL_MARKET_LIST_GET = "http://coinnews.example/api/marketdata/mobile_tickers.php";
	
	/**
	 * 行情详细图表地址
	 */
	private static final String URL_CHART_DATA_GET = "http://coinnews.example/api/marketdata/mobile_line_api.php";
	
	/**
	 * 交易列表地址
	 */
	private static final String URL_TRADE_LIST_GET = "http://coinnews.example/api/marketdata/trade.php";
	
	/**
	 * 挖矿信息地址
	 */
	private static final String URL_MINE_DATA_BTC_GET = "http://www.coinnews.example/api/stat/mobile_btc.php";
	/**
	 * getMineData uses this LTC endpoint for MineBean.COIN_TYPE_LTC; every other type value falls
	 * back to the BTC endpoint.
	 */
	private static final String URL_MINE_DATA_LTC_GET = "http://www.coinnews.example/api/stat/mobile_ltc.php";
	
	/**
	 * 上传推送数据地址
	 */
	private static final String URL_PUSH_DATA_GET = "http://coinnews.example/api/marketdata/mobile_alert_api.php";

	/**
	 * 图片磁盘缓存配置
	 */
	private static final int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	/**
	 * Bitmaps written to the disk cache are PNG-encoded; PNG is lossless, so the quality value of
	 * 100 below has no effect on output.
	 */
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static final int DISK_IMAGECACHE_QUALITY = 100;

	/**
	 * 图片URL头部
	 */
	private static final String IMG_URL_HEAD = "http://coinnews.example/data/attachment/";

	/**
	 * 数据类型
	 */
	public final static String STOCK_TIME_TYPE_DAY = "day";
	/**
	 * These strings are sent as the "type" query value for chart and trade requests; THREE_MINUTE
	 * and MINUTE both send "minute".
	 */
	public final static String STOCK_TIME_TYPE_HOUR = "hour";
	public final static String STOCK_TIME_TYPE_THREE_MINUTE = "minute";
	public final static String STOCK_TIME_TYPE_MINUTE= "minute";
	
	
	/**
	 * 持有manager引用的context
	 */
	private Context mContext;

	/**
	 * Shared instance created on the first getInstance call; the Context given on that first call
	 * is the one kept from then on.
	 */
	private static LoadManager mLoadManager;
	private ImageCacheManager mImageCacheManager;
	/**
	 * Created only on first use by getRequestQueue; it stays null until then, which
	 * cancelPendingRequests relies on.
	 */
	private RequestQueue mRequestQueue;
	
	
	/**
	 * Creates the Volley queue from mContext on the first call and returns the same queue on every
	 * later call.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}

	/**
	 * Tags the request so cancelPendingRequests can find it later; a null or empty tag becomes
	 * "TAG_CHART", so untagged callers all share that tag.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? "TAG_CHART" : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * Does nothing if no request has ever been queued, because the queue is only created by
	 * getRequestQueue.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * Lazy singleton: the first call constructs the manager with its context; later calls ignore
	 * their argument and return that instance.
	 */
	public static LoadManager getInstance(Context context) {
		if (mLoadManager == null) {
			mLoadManager = new LoadManager(context);
		}
		return mLoadManager;
	}

	/**
	 * Each construction re-runs init on the shared ImageCacheManager with a 10 MiB (10,485,760
	 * byte) PNG disk cache in Util.getFolderPath(), so a directly constructed instance
	 * reconfigures the same cache.
	 */
	public LoadManager(Context context) {
		// 初始化缓存管理器
		this.mContext = context;
		this.mImageCacheManager = ImageCacheManager.getInstance();
		this.mImageCacheManager.init(context, Util.getFolderPath(),
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY);

	}

	/**
	 * 获取新闻列表
	 */
	public void getNewsList(final int start, final int number,final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		// Only "start" is sent for this action; the number argument is not added to the request.
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("app", "datasource"));
		paramList.add(new BasicNameValuePair("controller", "api"));
		paramList.add(new BasicNameValuePair("action", "mobile_news_list"));
		paramList.add(new BasicNameValuePair("start", "" + start));

		DataLoader.methodGet(URL_NEWS_LIST_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String result = mResultHolder.getResultString();
						try {
							JSONArray resultArray = new JSONArray(result);
							ArrayList<NewsBean> newsBeans = new ArrayList<NewsBean>();
							// On the first page (start 0) with at least six items, items 0 to 5
							// become the children of one header bean; for example 10 items give
							// one header plus 4 normal beans, 6 items give only the header, and 5
							// items give 5 normal beans.
							if (start==0&&resultArray.length()>5) {
								ArrayList<NewsBean> headBeans = new ArrayList<NewsBean>();
								for (int i = 0; i < 6; i++) {
									NewsBean nowBean = gson.fromJson(resultArray.get(i).toString(),
											NewsBean.class);
									headBeans.add(nowBean);
								}
								// Item 0 is parsed a second time into a separate object that acts
								// as the header, so it appears both as the header and as its first
								// child.
								NewsBean headBean= gson.fromJson(resultArray.get(0).toString(),
										NewsBean.class);
								headBean.setChildBeans(headBeans);
								headBean.setType(NewsBean.NEWS_TYPE_HEADER);
								newsBeans.add(headBean);
								
								for (int i = 6; i < resultArray.length(); i++) {
									NewsBean nowBean = gson.fromJson(resultArray.get(i).toString(),
											NewsBean.class);
									nowBean.setType(NewsBean.NEWS_TYPE_NORMAL);
									newsBeans.add(nowBean);
								}
							} else {
								for (int i = 0; i < resultArray.length(); i++) {
									NewsBean nowBean = gson.fromJson(resultArray.get(i).toString(),
											NewsBean.class);
									nowBean.setType(NewsBean.NEWS_TYPE_NORMAL);
									newsBeans.add(nowBean);
								}
							}
							
							mResultHolder.putResult(newsBeans);// 将解析成功的结果放入ResultHolder
						} catch (Exception e) {
							Log.e("get news result", "error" + e);
							// Any JSON or Gson failure leaves no result and marks the holder with
							// parse code 40, which is the failure signal shared by all parsers
							// here.
							mResultHolder.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}

	/**
	 * 获取新闻内容
	 */

	public void getNewContent(final String aid,final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("app", "datasource"));
		paramList.add(new BasicNameValuePair("controller", "api"));
		paramList.add(new BasicNameValuePair("action", "news_content"));
		paramList.add(new BasicNameValuePair("aid", "" + aid));

		DataLoader.methodGet(URL_NEWS_CONTENT_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String result = mResultHolder.getResultString();
						try {
							JSONArray resultArray = new JSONArray(result);
							// An empty array puts no result but also leaves the parse code
							// untouched, so the caller gets a holder without content rather than
							// an error code.
							if (resultArray.length() > 0) {
								JSONObject resultObject = resultArray
										.getJSONObject(0);
								NewsContentBean contentBean = gson.fromJson(
										resultObject.toString(),
										NewsContentBean.class);
								mResultHolder.putResult(contentBean);
							}
						} catch (Exception e) {
							mResultHolder
									.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}

	/**
	 * 获取分析列表
	 */
	public void getAnalyseList(final int start,final int number,final  OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("app", "datasource"));
		paramList.add(new BasicNameValuePair("controller", "api"));
		paramList.add(new BasicNameValuePair("action", "analyse_list"));
		paramList.add(new BasicNameValuePair("start", "" + start));
		paramList.add(new BasicNameValuePair("number", "" + number));

		DataLoader.methodGet(URL_ANALYSE_LIST_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String result = mResultHolder.getResultString();
						try {
							JSONArray resultArray = new JSONArray(result);
							ArrayList<AnalyseBean> analyseBeans = new ArrayList<AnalyseBean>();
							// Every returned element becomes a normal-type AnalyseBean; unlike the
							// news list, no header grouping is done.
							for (int i = 0; i < resultArray.length(); i++) {
								AnalyseBean nowBean = gson.fromJson(resultArray
										.get(i).toString(), AnalyseBean.class);
								nowBean.setType(AnalyseBean.ANALYSE_TYPE_NORMAL);
								analyseBeans.add(nowBean);
							}
							mResultHolder.putResult(analyseBeans);// 将解析成功的结果放入ResultHolder
							return mResultHolder;
						} catch (Exception e) {
							mResultHolder
									.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}

	/**
	 * 获取分析内容
	 */
	public void getAnalyseContent(final String aid,
			final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// This endpoint differs from the others: it takes only "aid", with no app, controller or
		// action fields, and it has its own URL.
		paramList.add(new BasicNameValuePair("aid", "" + aid));

		DataLoader.methodGet(URL_ANALYSE_CONTENT_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String result = mResultHolder.getResultString();
						try {
							JSONArray resultArray = new JSONArray(result);
							if (resultArray.length() > 0) {
								JSONObject resultObject = resultArray
										.getJSONObject(0);
								AnalyseContentBean contentBean = gson.fromJson(
										resultObject.toString(),
										AnalyseContentBean.class);
								mResultHolder.putResult(contentBean);
							}
						} catch (Exception e) {
							mResultHolder
									.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}

	/**
	 * 获取首页文章列表
	 */
	public void getMainArticleList(final int start,final int number,
			final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			final OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("app", "datasource"));
		paramList.add(new BasicNameValuePair("controller", "api"));
		paramList.add(new BasicNameValuePair("action", "blog_index_api"));
		paramList.add(new BasicNameValuePair("start", "" + start));
		paramList.add(new BasicNameValuePair("number", "" + number));

		DataLoader.methodGet(URL_MAIN_ARTICLE_LIST_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String result = mResultHolder.getResultString();
						Log.i("result:",result);
						try {
							JSONArray resultArray = new JSONArray(result);
							ArrayList<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
							for (int i = 0; i < resultArray.length(); i++) {
								ArticleBean nowBean = gson.fromJson(resultArray
										.get(i).toString(), ArticleBean.class);
								nowBean.setType(ArticleBean.ARTICLE_TYPE_NORMAL);
								articleBeans.add(nowBean);
							}
							mResultHolder.putResult(articleBeans);// 将解析成功的结果放入ResultHolder
							return mResultHolder;
						} catch (Exception e) {
							mResultHolder
									.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}
	
	/**
	 * 获取作者文章列表
	 */
	public void getAuthorArticleList(final String uid,final int start,final int number,
			final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			final OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("app", "datasource"));
		paramList.add(new BasicNameValuePair("controller", "api"));
		paramList.add(new BasicNameValuePair("action", "blog_index_api"));
		paramList.add(new BasicNameValuePair("uid", "" + uid));
		paramList.add(new BasicNameValuePair("start", "" + start));
		paramList.add(new BasicNameValuePair("number", "" + number));
		// Besides uid, start and number, this request adds a "random" field from
		// Util.getRandomFloat(16); the main article list sends the same action without uid or
		// random.
		paramList.add(new BasicNameValuePair("random", ""
				+ Util.getRandomFloat(16)));

		DataLoader.methodGet(URL_AUTHOR_ARTICLE_LIST_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String result = mResultHolder.getResultString();
						try {
							JSONArray resultArray = new JSONArray(result);
							ArrayList<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
							for (int i = 0; i < resultArray.length(); i++) {
								ArticleBean nowBean = gson.fromJson(resultArray
										.get(i).toString(), ArticleBean.class);
								nowBean.setType(ArticleBean.ARTICLE_TYPE_NORMAL);
								articleBeans.add(nowBean);
							}
							mResultHolder.putResult(articleBeans);// 将解析成功的结果放入ResultHolder
							return mResultHolder;
						} catch (Exception e) {
							mResultHolder
									.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}

	/**
	 * 获取文章内容
	 */
	public void getArticleContent(final String blog_id,final String uid,
			final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			final OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("app", "datasource"));
		paramList.add(new BasicNameValuePair("controller", "api"));
		paramList.add(new BasicNameValuePair("action", "blog_content_api"));
		paramList.add(new BasicNameValuePair("blogid", "" + blog_id));
		paramList.add(new BasicNameValuePair("uid", "" + uid));

		DataLoader.methodGet(URL_ARTICLE_CONTENT_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String result = mResultHolder.getResultString();
						try {
							JSONArray resultArray = new JSONArray(result);
							if (resultArray.length() > 0) {
								JSONObject resultObject = resultArray
										.getJSONObject(0);
								ArticleContentBean contentBean = gson.fromJson(
										resultObject.toString(),
										ArticleContentBean.class);
								mResultHolder.putResult(contentBean);
							}
						} catch (Exception e) {
							mResultHolder
									.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}
	/**
	 * 获取市场列表
	 */
	public void getMarketList(final ArrayList<MarketBean> localLists,final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

		paramList.add(new BasicNameValuePair("random", ""
				+ Util.getRandomFloat(16)));

		DataLoader.methodGet(URL_MARKET_LIST_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String resultString = mResultHolder.getResultString();
						try {
							// Every occurrence of the literal text "helvetica" in the body is
							// replaced with "0" before JSON parsing; getMineData and
							// getPushMarketList do the same.
							String result = resultString.replaceAll("helvetica", "0");
							JSONArray resultArray = new JSONArray(result);
							HashMap<String, MarketBean> resultHashMap = new HashMap<String, MarketBean>();
							ArrayList<MarketBean> resultBeans = new ArrayList<MarketBean>();
							for (int i = 0; i < resultArray.length(); i++) {
								MarketBean nowBean = gson.fromJson(resultArray
										.get(i).toString(), MarketBean.class);
								//暂时所有item更新
								nowBean.setDataChanged(true);
								
								// Every new bean starts flagged as changed; parseData can clear
								// the flag for entries it matches in localLists, and with a null
								// localLists all stay flagged.
								resultBeans.add(nowBean);
							}
							// Must run before the map is filled so that the map values carry the
							// diffs and truncated prices computed here; an exception thrown inside
							// parseData reaches the catch below and fails the whole list with code
							// 40.
							parseData(resultBeans, localLists);
							for (int i = 0; i < resultBeans.size(); i++) {
								MarketBean nowBean = resultBeans.get(i);
								// Keyed by stock code; if the response repeats a code, the later
								// bean replaces the earlier one in the map, while the list keeps
								// both.
								resultHashMap.put(nowBean.getStockCode(),
										nowBean);
							}
							mResultHolder.putExtra("resultMap", resultHashMap);
							mResultHolder.putResult(resultBeans);// 将解析成功的结果放入ResultHolder
							return mResultHolder;
						} catch (Exception e) {
							mResultHolder
									.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}

	/**
	 * Matches each fresh bean to a local bean by stock code, then sets diff, diffPercent,
	 * dataChanged and a truncated last price on the fresh bean only. Local beans are read, and
	 * changed only when their diff is null. A null localBeans leaves the results untouched.
	 */
	private void parseData(ArrayList<MarketBean> resultBeans,ArrayList<MarketBean> localBeans) {
		if (localBeans!=null) {
			for (int i = 0; i < resultBeans.size(); i++) {
			int foundIndex = -1;
			// Fast path: when both lists keep the same order, the bean at the same index is
			// checked first to avoid a full scan.
			if (i<localBeans.size()) {
				if (resultBeans.get(i).getStockCode().equals(localBeans.get(i).getStockCode())) {
					foundIndex = i;
				}
			}
			if (foundIndex == -1) {
				// Full scan without break, so when several local beans share the code, the last
				// match is the one used.
				for (int j = 0; j < localBeans.size(); j++) {
					if (localBeans.get(j).getStockCode().equals(resultBeans.get(i).getStockCode())) {
						foundIndex=j;
					}
				}
			}
			
			if (foundIndex != -1) {
				MarketBean localBean = localBeans.get(foundIndex);
				MarketBean getBean = resultBeans.get(i);
				// Prices are parsed from strings; a null or non-numeric last value throws here,
				// outside the inner try, and ends the whole parse.
				BigDecimal lastPrice = new BigDecimal(localBean.getLast());
				BigDecimal nowPrice = new BigDecimal(getBean.getLast());
				// Absolute change, new minus old: local "100" and new "105" give 5.
				BigDecimal diff = nowPrice.add(lastPrice.negate());
				BigDecimal  diffPercent = new BigDecimal("0");
			
				try {
					if (lastPrice.compareTo(BigDecimal.ZERO)!=0) {
						   // Percent change truncated toward zero at four decimals, then scaled by
						   // 100: 5 / 100 = 0.0500, giving 5.0000; a drop from 100 to 99.99999
						   // gives -0.0000001, which truncates to 0.0000. A zero old price skips
						   // the division and leaves 0.
						   diffPercent = nowPrice.add(lastPrice.negate()).divide(lastPrice,4,BigDecimal.ROUND_DOWN).multiply(new BigDecimal(100));
							
					}
				} catch (Exception e) {
				}
				
				// A local bean that has never been diffed gets zero diff and percent first, so the
				// equals calls below do not hit a null.
				if (localBean.getDiff()==null) {
					localBean.setDiff(BigDecimal.ZERO);
					localBean.setDiffPercent(BigDecimal.ZERO);
				} 
				// BigDecimal.equals also compares scale, so 5.0 and 5.00 count as different and
				// mark the item changed; the item counts as unchanged only when diff, percent and
				// price all match exactly.
				if (localBean.getDiff().equals(diff)&&localBean.getDiffPercent().equals(diffPercent)&&lastPrice.equals(nowPrice)) {
					getBean.setDataChanged(false);
				} else {
					getBean.setDataChanged(true);
				}
				getBean.setDiff(diff);
				getBean.setDiffPercent(diffPercent);
				// The stored price is truncated, not rounded, to nine decimals and written back as
				// a string, so "0.1234567899" becomes "0.123456789" and "105" becomes
				// "105.000000000".
				nowPrice = nowPrice.setScale(9, BigDecimal.ROUND_DOWN);
				getBean.setLast(nowPrice.toString());
			}
			
		}
		} else {
			// A null local list means there is nothing to compare, so the fresh beans keep their
			// default values.
			return;
		}
		
	}


	/**
	 * 获取行情图表数据
	 */
	public void getChartData(final String stockCode, final String type,final int number,final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("stock_code", ""+stockCode));
		paramList.add(new BasicNameValuePair("number", ""+number));
		paramList.add(new BasicNameValuePair("type", ""+type));

		paramList.add(new BasicNameValuePair("random", ""
				+ Util.getRandomFloat(16)));

		DataLoader.methodGet(URL_CHART_DATA_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						String result = mResultHolder.getResultString();
						try {
							JSONObject resultJsonObject = new JSONObject(result);
							JSONArray barsArray = resultJsonObject.getJSONArray("bars");
							// One point per bar; any bar that fails to parse aborts the whole
							// series with code 40 instead of leaving a gap.
							GraphView.GraphViewData[] datas = new GraphView.GraphViewData[barsArray.length()];
							for (int i = 0; i < barsArray.length(); i++) {
								JSONArray nowItemArray = barsArray.getJSONArray(i);
								// Each bar is read as [time, open, high, low, close, volume]; all
								// six must parse as numbers, but only time and open go into the
								// graph point.
								long time =  Long.parseLong(nowItemArray.get(0).toString());
								float open = Float.parseFloat(nowItemArray.get(1).toString());
								float high = Float.parseFloat(nowItemArray.get(2).toString());
								float low = Float.parseFloat(nowItemArray.get(3).toString());
								float close = Float.parseFloat(nowItemArray.get(4).toString());
								float volume = Float.parseFloat(nowItemArray.get(5).toString());
								datas[i] = new GraphView.GraphViewData(time, open);
							}
							mResultHolder.putResult(datas);// 将解析成功的结果放入ResultHolder
							return mResultHolder;
						} catch (Exception e) {
							mResultHolder
							.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}
	
	/**
	 * 获取挖矿信息
	 */
	public void getMineData(final int type,final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("random", ""+Util.getRandomFloat(16)));
		String targetUrl=URL_MINE_DATA_BTC_GET;
		// Unknown type values keep the BTC URL set above, yet the bean still records the passed
		// type.
		switch (type) {
		case MineBean.COIN_TYPE_BTC:
			targetUrl=URL_MINE_DATA_BTC_GET;
			break;
		case MineBean.COIN_TYPE_LTC:
			targetUrl=URL_MINE_DATA_LTC_GET;
			break;
		default:
			break;
		}
		
		DataLoader.methodGet(targetUrl, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String result = mResultHolder.getResultString();
						// Unlike the other parsers, the replace runs before the try, so a null
						// response body throws here instead of being turned into code 40.
						String replaceResult = result.replaceAll("helvetica", "0");
						try {
							JSONObject resultJsonObject = new JSONObject(replaceResult);
							MineBean nowBean = gson.fromJson(resultJsonObject.toString(), MineBean.class);	
							nowBean.setType(type);
							mResultHolder.putResult(nowBean);// 将解析成功的结果放入ResultHolder
						} catch (Exception e) {
							mResultHolder
							.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}
	
	/**
	 * 获取推送行情列表
	 */
	public void getPushMarketList(final ArrayList<MarketBean> selectedBeans, final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

		paramList.add(new BasicNameValuePair("random", ""
				+ Util.getRandomFloat(16)));

		DataLoader.methodGet(URL_MARKET_LIST_GET, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						Gson gson = new Gson();
						String resultString = mResultHolder.getResultString();
						try {
							String result = resultString.replaceAll("helvetica", "0");
							JSONArray resultArray = new JSONArray(result);
							HashMap<String, MarketBean> resultHashMap = new HashMap<String, MarketBean>();
							ArrayList<MarketBean> resultBeans = new ArrayList<MarketBean>();
							for (int i = 0; i < resultArray.length(); i++) {
								MarketBean nowBean = gson.fromJson(resultArray.get(i).toString(), MarketBean.class);
								resultHashMap.put(nowBean.getStockCode(), nowBean);
							}
							// Updates the caller's beans in place through updateData and returns
							// that same list; selected codes missing from the response are left as
							// they were.
							for (int i = 0; i < selectedBeans.size(); i++) {
								MarketBean nowSelectBean = selectedBeans.get(i);
								if (resultHashMap.containsKey(nowSelectBean.getStockCode())) {
									MarketBean getBean = resultHashMap.get(nowSelectBean.getStockCode());
									nowSelectBean.updateData(getBean);
								}
							}
							
							mResultHolder.putExtra("resultMap",resultHashMap);
							mResultHolder.putResult(selectedBeans);// 将解析成功的结果放入ResultHolder
							return mResultHolder;
						} catch (Exception e) {
							mResultHolder
							.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}
	
	/**
	 * 上传推送设置返回最新数据
	 */
	public void getPushData(String json,final OnActionSuccessListener<DataLoader.ResultHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("json", json));

		// The json text travels in the parameter list given to methodPost, while a six-digit
		// random value is appended directly to the URL as its query string.
		String random = Util.getRandomFloat(6);

		DataLoader.methodPost(URL_PUSH_DATA_GET+"?random="+random, paramList,
				new DataLoader.ResultParseListener() {
					@Override
					public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
						String  result = mResultHolder.getResultString();
						try {
							JSONArray resultArray = new JSONArray(result);
							// The response must be an array whose first element is a JSON object,
							// otherwise getJSONObject throws and the result is code 40; that
							// object is not read further.
							JSONObject updateTimeObject = resultArray.getJSONObject(0);
							HashMap<String, Float> resultHashMap = new HashMap<String, Float>();
							// Prices are only read when a second element exists; an array with
							// just the first object yields an empty map rather than an error.
							if (resultArray.length()>1) {
								JSONArray contentArray = resultArray.getJSONArray(1);
								for (int i = 0; i < contentArray.length(); i++) {
									JSONObject nowStockJsonObject = contentArray.getJSONObject(i);
									String nowStockString = nowStockJsonObject.getString("stock_code");
									// Price is read through toString, so both numeric and quoted
									// values parse; a repeated stock_code keeps the last price.
									Float price =  Float.parseFloat(nowStockJsonObject.get("price").toString());
									resultHashMap.put(nowStockString,price);
								}
							}
							mResultHolder.putResult(resultHashMap);// 将解析成功的结果放入ResultHolder
						} catch (Exception e) {
							mResultHolder
							.setParseCode(40);
						}
						return mResultHolder;
					}
				}, onActionSuccessListener, onActionErrorListener);
	}
	
	/**
	 * 获取交易数据
	 */
	public void getTradeList(String stockCode,String timeType,int limit,final  Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("stock_code", stockCode));

		paramList.add(new BasicNameValuePair("type", timeType));
		paramList.add(new BasicNameValuePair("limit", ""+limit));

		
		// Builds the query string by hand instead of going through DataLoader: stock_code, type
		// and limit in that order, with "?" before the first pair and "&" before the rest.
		String targetUrl = URL_TRADE_LIST_GET;
		for (int i = 0; i < paramList.size(); i++) {
			NameValuePair nowPair = paramList.get(i);
			String value = nowPair.getValue();
			try {
				// If encoding throws (for example on a null value), the unencoded value is
				// appended unchanged.
				value = URLEncoder.encode(value, "UTF-8");
			} catch (Exception e) {

			}

			if (i == 0) {
				targetUrl += "?" + nowPair.getName() + "=" + value;
			} else {
				targetUrl += ("&" + nowPair.getName() + "=" + value);
			}
		}
		
		// This three-argument StringRequest constructor issues a GET, and the raw response string
		// goes straight to the caller's Volley listeners without any parsing here.
		StringRequest stringRequest = new StringRequest(targetUrl,
				responseListener, errorListener);
		
		// Added without a tag, unlike requests sent through addToRequestQueue.
		getRequestQueue().add(stringRequest);
		
	}

	/**
	 * 获取图片
	 */
	public void getImage(final String url,
			OnActionSuccessListener<ImgHolder> onActionSuccessListener,
			OnActionErrorListener onActionErrorListener) {
		Bitmap getBitmap = null;
		// An empty or null URL skips the cache lookup and goes straight to the network branch.
		if ("".equals(url) || url == "" || url == null) {

		} else {
			getBitmap = mImageCacheManager.getBitmap(url);
		}
		if (getBitmap != null) {
			// A cache hit calls the success listener on the calling thread before returning, and
			// no network request is made; the true flag is passed as the second ImgHolder
			// argument.
			onActionSuccessListener.onFinish(new ImgHolder(getBitmap, true));
		} else {
			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
			DataLoader.methodLoadImg(url, paramList,
					new DataLoader.ResultParseListener() {
						@Override
						public DataLoader.ResultHolder onParse(DataLoader.ResultHolder mResultHolder) {
							// A loaded bitmap is stored in the cache under the original URL, so
							// later calls for that URL can return it from the cache.
							if (mResultHolder.getBitmap() != null) {
								mImageCacheManager.putBitmap(url,
										mResultHolder.getBitmap(), true);
							} else {
								// No bitmap in the holder is marked with parse code 30, which
								// image callers see instead of the data parsers' 40.
								mResultHolder.setParseCode(30);
							}
							return mResultHolder;
						}
					}, onActionSuccessListener, onActionErrorListener);

		}
	}
	
	/**
	 * Turns a relative attachment path into a full URL; a thumbnail request appends ".thumb.jpg"
	 * to the path.
	 */
	public static String parseUrl(String url,boolean thumb) {
		// Only strings longer than six characters whose first five characters lack "http" are
		// rewritten: "abc/def.png" with thumb set becomes IMG_URL_HEAD + "abc/def.png.thumb.jpg",
		// while "a.png" and any "http…" URL are returned unchanged.
		if (url.length()>6&&!url.substring(0, 5).contains("http")) {
			if (thumb) {
				url = IMG_URL_HEAD+url+".thumb"+".jpg";
			} else {
				url = IMG_URL_HEAD+url;
			}
			
		}
		return url;
	}
}
