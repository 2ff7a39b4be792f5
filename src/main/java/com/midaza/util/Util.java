/*
 * Static helpers for screen metrics, price text, a random decimal string, the image cache path, a
 * running-service check and three dialogs. The price string joins a currency symbol to a number
 * cut by getClipped. The three dialog builders share one routine that inflates the layout, sets
 * the title and wires OK and cancel. Callers fill in the rest of each dialog and show it
 * themselves.
 */
package com.midaza.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.midaza.data.ItemBean.MarketBean;
import com.synovo.android.R;

import java.math.BigDecimal;
import java.util.Random;

/**
 * 工具方法
 */
public class Util {
	/**
	 * A single unseeded Random serves getRandomFloat, so its digits differ from run to run.
	 */
	private static final Random mRandom = new Random();

	public static int getScreenWidth(Resources resources) {
		return resources.getDisplayMetrics().widthPixels;
	}

	public static float dipToPx(int dip, Resources resources) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				resources.getDisplayMetrics());
	}

	/**
	 * 计价货币的符号, 显示在价格前面; 未知货币返回""
	 */
	public static String getMarketTail(String currency) {
		if ("CNY".equals(currency)) {
			return "￥";
		} else if ("USD".equals(currency)) {
			return "$";
		} else if ("BTC".equals(currency)) {
			return "฿";
		} else if ("LTC".equals(currency)) {
			return "Ł";
		}
		return "";
	}

	/**
	 * 截短数字字符串: 小数最多保留maxDecimal位, 总长超过maxLength时再去掉小数位(整数部分不截),
	 * 不留末尾的"."; 科学计数法先转成普通写法, 负号不计长度。例如("0.012345678", 6, 5)得"0.0123",
	 * ("1234567.5", 8, 7)得"1234567", ("-1.0E-4", 6, 4)得"-0.0001"
	 */
	public static String getClipped(String number, int maxLength, int maxDecimal) {
		// Scientific notation is turned into plain digits before any cutting: "5.0E-4" becomes
		// "0.00050", which the steps below cut to "0.0005" for (6, 4).
		if (number.indexOf('E') >= 0) {
			number = new BigDecimal(number).toPlainString();
		}
		// The sign is stripped and put back around the recursive call, so it never counts against
		// maxLength.
		if (number.startsWith("-")) {
			return "-" + getClipped(number.substring(1), maxLength, maxDecimal);
		}
		int point = number.indexOf('.');
		if (point < 0) {
			return number;
		}
		// The cut falls after maxDecimal fraction digits, then after maxLength characters, but
		// never inside the integer part, because of max(maxLength, point). For ("1234567.5", 8,
		// 7), point is 7, end is min(9, 15) = 9 and then min(9, 8) = 8.
		int end = Math.min(number.length(), point + 1 + maxDecimal);
		end = Math.min(end, Math.max(maxLength, point));
		// A cut just after the point would leave a trailing "."; in the example above end 8 equals
		// point + 1, so it drops to 7 and gives "1234567".
		if (end == point + 1) {
			end = point;
		}
		return number.substring(0, end);
	}

	/**
	 * 货币符号 + 最多maxLength个字符的最新价
	 */
	public static String getPriceString(MarketBean bean, int maxLength) {
		// maxLength is also passed as the decimal cap, so the length limit is the one that binds.
		// The symbol is not counted: "575.125" with 6 cuts at min(7, 6) = 6, giving "575.12" and
		// then "$575.12".
		return getMarketTail(bean.getPriceCurrentcy())
				+ getClipped(bean.getLast(), maxLength, maxLength);
	}

	/**
	 * 随机小数字符串, 小数点后digits位, 如"0.123456"
	 */
	public static String getRandomFloat(int digits) {
		StringBuilder builder = new StringBuilder("0.");
		for (int i = 0; i < digits; i++) {
			builder.append(mRandom.nextInt(10));
		}
		return builder.toString();
	}

	/**
	 * 图片磁盘缓存目录
	 */
	public static String getFolderPath() {
		// Only the path is built; nothing here creates the directory.
		return Environment.getExternalStorageDirectory().getPath() + "/synovo/imgcache";
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every service the system reports; a match needs the fully
		// qualified class name.
		for (ActivityManager.RunningServiceInfo info : activityManager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 提示对话框(标题, 内容, 确定/取消); 由调用者show和dismiss
	 */
	public static Dialog createNofityEditDialog(View.OnClickListener okListener,
			View.OnClickListener cancelListener, Activity activity, String title, String content) {
		// The content text can only be set here, after createDialog has set the content view;
		// until then findViewById has nothing to find.
		Dialog dialog = createDialog(activity, R.layout.dialog_notify_layout, title,
				okListener, cancelListener);
		((TextView) dialog.findViewById(R.id.dialog_text_content)).setText(content);
		return dialog;
	}

	/**
	 * 数字输入对话框; 货币符号(dialog_text_currency)由调用者设置
	 */
	public static Dialog createNumberInputDialog(Activity activity, String title,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return createDialog(activity, R.layout.dialog_input_layout, title, okListener,
				cancelListener);
	}

	/**
	 * 日期选择对话框; DatePicker(dialog_date_picker)由调用者初始化
	 */
	public static Dialog createDatePickerDialog(Activity activity, String title,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return createDialog(activity, R.layout.dialog_date_layout, title, okListener,
				cancelListener);
	}

	private static Dialog createDialog(Activity activity, int layoutId, String title,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		Dialog dialog = new Dialog(activity);
		// Android requires window features to be requested before setContentView, so these two
		// calls must stay in this order.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		((TextView) dialog.findViewById(R.id.dialog_text_title)).setText(title);
		// The buttons get the caller's listeners and nothing else; clicking does not close the
		// dialog unless the listener does.
		dialog.findViewById(R.id.dialog_but_ok).setOnClickListener(okListener);
		dialog.findViewById(R.id.dialog_but_cancel).setOnClickListener(cancelListener);
		return dialog;
	}
}
