package after.glow.editor.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

	/** Stable 64-bit hash (31*h + c over the chars); null gives 0. */
	public static long hashString(String s) {
		long h = 0;
		if (s != null)
			for (int i = 0; i < s.length(); i++)
				h = 31 * h + s.charAt(i);
		return h;
	}

	/** Form-encodes s as UTF-8; null gives "". */
	public static String urlEncode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** e.g. "MMMMM d, yyyy" gives "January 5, 2012". */
	public static String formatDate(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/**
	 * The age in its largest whole unit, without "ago": "45 seconds", "1 minute", "3 hours",
	 * "5 days". Only the default words (style 0) exist.
	 */
	public static String formatElapsed(long ms, int style) {
		long n = Math.max(0L, ms) / 1000L;
		String unit = "second";
		if (n >= 86400L) {
			n = n / 86400L;
			unit = "day";
		} else if (n >= 3600L) {
			n = n / 3600L;
			unit = "hour";
		} else if (n >= 60L) {
			n = n / 60L;
			unit = "minute";
		}
		return n + " " + unit + (n == 1 ? "" : "s");
	}

	public static void addTab(Activity activity, TabHost host, String tag, Intent content, String label) {
		host.addTab(host.newTabSpec(tag).setIndicator(label).setContent(content));
	}

	/** The query ready to append to the server URL; no signature scheme is known. */
	public static String signQuery(String query) {
		return "?" + query;
	}
}
