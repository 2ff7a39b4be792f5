/*
 * Runs GET, POST and image requests on a shared pool of four threads and reports results on the
 * main thread. request fetches the body into a ResultHolder. A zero result passes the holder to
 * the caller's parser on the worker thread. The holder's parse code then decides whether onError
 * or onFinish runs on the main looper. Image requests wrap the success callback so it receives an
 * ImgHolder instead of the holder.
 */
package com.midaza.data.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.midaza.util.ImgHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * 网络请求: 在后台线程用HttpURLConnection取数据并解析, 再回到主线程回调。
 * 错误码: 非2xx时为HTTP状态码, 连接失败为ERROR_CODE_CONNECTION, 解析失败为解析器设置的码(30, 40)。
 */
public class DataLoader {
	/**
	 * 解析回调, 在后台线程运行
	 */
	public static interface ResultParseListener {
		public ResultHolder onParse(ResultHolder resultHolder);
	}

	/**
	 * 连接失败(IOException, 无网络, 超时)时的错误码
	 */
	public static final int ERROR_CODE_CONNECTION = 10;

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * With a fixed pool of four threads, further requests wait in the queue until a worker is
	 * free.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

	/**
	 * GET请求, 参数拼在url后面
	 */
	public static void methodGet(String url, ArrayList<NameValuePair> paramList,
			ResultParseListener resultParseListener,
			LoadManager.OnActionSuccessListener<ResultHolder> onActionSuccessListener,
			LoadManager.OnActionErrorListener onActionErrorListener) {
		load(url, paramList, false, false, resultParseListener, onActionSuccessListener, onActionErrorListener);
	}

	/**
	 * POST请求, 参数以表单形式放在body中
	 */
	public static void methodPost(String url, ArrayList<NameValuePair> paramList,
			ResultParseListener resultParseListener,
			LoadManager.OnActionSuccessListener<ResultHolder> onActionSuccessListener,
			LoadManager.OnActionErrorListener onActionErrorListener) {
		load(url, paramList, true, false, resultParseListener, onActionSuccessListener, onActionErrorListener);
	}

	/**
	 * GET一张图片, 成功时回调ImgHolder(非本地)
	 */
	public static void methodLoadImg(String url, ArrayList<NameValuePair> paramList,
			ResultParseListener resultParseListener,
			final LoadManager.OnActionSuccessListener<ImgHolder> onActionSuccessListener,
			LoadManager.OnActionErrorListener onActionErrorListener) {
		load(url, paramList, false, true, resultParseListener,
				new LoadManager.OnActionSuccessListener<ResultHolder>() {
					@Override
					public void onFinish(ResultHolder result) {
						// getBitmap holds whatever BitmapFactory decoded from the body, which is
						// null for bytes that do not decode; false marks the image as not local.
						onActionSuccessListener.onFinish(new ImgHolder(result.getBitmap(), false));
					}
				}, onActionErrorListener);
	}

	private static void load(final String url, final ArrayList<NameValuePair> paramList,
			final boolean post, final boolean image,
			final ResultParseListener resultParseListener,
			final LoadManager.OnActionSuccessListener<ResultHolder> onActionSuccessListener,
			final LoadManager.OnActionErrorListener onActionErrorListener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ResultHolder resultHolder = new ResultHolder();
				int code;
				try {
					// Any IOException, including a failed connect or a timeout, becomes
					// ERROR_CODE_CONNECTION; a non-2xx status is returned as the status itself.
					code = request(url, paramList, post, image, resultHolder);
				} catch (IOException e) {
					code = ERROR_CODE_CONNECTION;
				}
				if (code == 0) {
					// The parser may return a different holder, and its parse code replaces code.
					// A parser that never sets a code therefore yields success.
					resultHolder = resultParseListener.onParse(resultHolder);
					code = resultHolder.mParseCode;
				}
				final int errorCode = code;
				final ResultHolder result = resultHolder;
				// Both callbacks run on the UI thread whichever worker finished, and each request
				// calls exactly one of them.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (errorCode != 0) {
							onActionErrorListener.onError(errorCode);
						} else {
							onActionSuccessListener.onFinish(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 执行请求, 把正文(文本或图片)放入resultHolder; 返回0表示2xx, 否则返回HTTP状态码
	 */
	private static int request(String url, ArrayList<NameValuePair> paramList, boolean post,
			boolean image, ResultHolder resultHolder) throws IOException {
		StringBuilder query = new StringBuilder();
		// paramList must not be null. Example: pairs (a, "x y") and (b, "1") give "a=x+y&b=1",
		// because URLEncoder turns spaces into plus signs.
		for (NameValuePair pair : paramList) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		if (!post && query.length() > 0) {
			// Uses ? or & depending on whether the url already has a query; for example, "p?k=1"
			// plus "a=2" becomes "p?k=1&a=2".
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// The body has to be written before getResponseCode, which sends the request.
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Only 2xx counts as success. Any other status, such as 404, becomes the error code,
			// so HTTP statuses and the small custom codes reach onError in one range.
			if (status < 200 || status >= 300) {
				return status;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			in.close();
			byte[] body = bytes.toByteArray();
			if (image) {
				resultHolder.mBitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
			} else {
				resultHolder.mResultString = new String(body, "UTF-8");
			}
			return 0;
		} finally {
			// Disconnects on every path, including the early status return and read exceptions;
			// those exceptions then propagate to load.
			connection.disconnect();
		}
	}

	/**
	 * 一次请求的结果: 原始文本或图片, 解析结果, 解析码和附加数据
	 */
	public static class ResultHolder {
		private String mResultString;
		private Bitmap mBitmap;
		private Object mResult;
		/**
		 * Zero by default, so a parser only needs to set it on failure.
		 */
		private int mParseCode = 0;
		private HashMap<String, Object> mExtras = new HashMap<String, Object>();

		public String getResultString() {
			return mResultString;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public void putResult(Object result) {
			mResult = result;
		}

		public Object getResult() {
			return mResult;
		}

		/**
		 * 非0表示解析失败, 该码会传给onError
		 */
		public void setParseCode(int parseCode) {
			mParseCode = parseCode;
		}

		public void putExtra(String key, Object value) {
			mExtras.put(key, value);
		}

		public Object getExtra(String key) {
			return mExtras.get(key);
		}
	}
}
