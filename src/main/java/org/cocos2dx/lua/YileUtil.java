/*
 * Static helpers for the Android side cover MD5 hex digests of strings, files and URLs, file and
 * directory deletion, and key-value storage in the "LoginPrefsFile" shared preferences. They also
 * cover device and network queries, a device UUID, a progress spinner, immersive full-screen mode
 * and a custom alert dialog. showActivityIndicator creates the spinner in one static field and
 * hideActivityIndicator clears it, both on the UI thread, so at most one spinner exists at a time.
 * Every preference getter and setter uses the same file, so setStringForKey values are read back
 * by getStringForKey.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ml.yycs.yijie.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class YileUtil {

	/**
	 * This is the one shared spinner. It is null whenever none is showing, and only touched on the
	 * UI thread.
	 */
	private static ProgressDialog pd = null;

	/**
	 * Returns null if MD5 or UTF-8 is unavailable, and otherwise 32 lowercase hex characters. "&
	 * 0xff" turns byte -1 into 255, which gives "ff", and byte 0x0a gives "a", which is padded to
	 * "0a".
	 */
	public static String MD5(String str) {
		MessageDigest md;
		String res = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return res;
		}
		byte[] cipherData;
		try {
			cipherData = md.digest(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return res;
		}
		StringBuilder cipherMD5 = new StringBuilder(2 * cipherData.length);
		for (byte cipher : cipherData) {
			if ((cipher & 0xff) < 0x10)
				cipherMD5.append("0");
			cipherMD5.append(Integer.toHexString(cipher & 0xff));
		}
		return cipherMD5.toString();
	}

	/**
	 * Each byte becomes two hex digits using the same padding, so an empty array gives "".
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Returns false for a null context or when there is no active network.
	 */
	public static boolean checkNetState(Context context) {
		if (context == null)
			return false;
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * Deletion is depth-first, because File.delete fails on a non-empty directory. It stops at the
	 * first failure and returns false, leaving the remaining entries in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * A missing path counts as success. Child results are ignored, so the return value is that of
	 * the final delete of the top entry. Anything that is neither file nor directory gives false.
	 */
	public static boolean deleteFile(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			int length = files.length;
			if (length == 0) {
				return file.delete();
			}
			for (int i = 0; i < length; i++) {
				deleteFile(files[i].getAbsolutePath());
			}
			return file.delete();
		} else if (file.isFile()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Returns null for anything that is not a regular file and on any read or digest error. The
	 * file is read in 1024-byte chunks.
	 */
	public static String getFileMD5(File file) {
		String md5 = null;
		if (!file.isFile()) {
			return md5;
		}

		MessageDigest digest = null;
		FileInputStream in;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return md5;
		}
		// Signum 1 keeps the digest non-negative. toString(16) drops leading zero digits, so they
		// are put back until the result has 32.
		md5 = new BigInteger(1, digest.digest()).toString(16);
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}

		return md5;
	}

	/**
	 * Reads from the same "LoginPrefsFile" store as the other key helpers and returns defaultValue
	 * when the key is absent.
	 */
	public static int getIntegerForKey(Context context, String key, int defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}

	/**
	 * A null or empty URL gives "". Otherwise the result is the 32-character MD5 hex of the URL's
	 * bytes. The fallback hashCode string can be negative, such as "-123".
	 */
	public static String getNewFileNameByUrl(String url) {
		String ext = "";
		if (isEmpty(url)) { // url 为空
			ext = "";
		} else {
			MessageDigest md5;
			try {
				md5 = MessageDigest.getInstance("MD5");
				md5.update(url.getBytes());

				ext = bytesToHexString(md5.digest());

			} catch (NoSuchAlgorithmException e) {
				ext = String.valueOf(url.hashCode());
			}

		}
		return ext;
	}

	/**
	 * Returns null unless external storage is mounted.
	 */
	public static String getSDcardPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();// 获取跟目录
		}
		return null;
	}

	public static String getStringForKey(Context context, String key, String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	/**
	 * Spaces are removed, so a model "AB 12" gives "AB12".
	 */
	public static String getSystemName() {
		String str = Build.MODEL;// 手机型号
		str = str.replace(" ", "");
		return str;
	}

	/**
	 * Concatenating with "" turns a null ID into "null", so hashCode never sees null. The Android
	 * ID hash forms the high 64 bits. The device ID hash is shifted into the upper half of the low
	 * 64 bits and OR-ed with the SIM serial hash, so the same IDs always give the same string.
	 */
	public static String getUUID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	public static boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing if no spinner is showing. Clearing pd lets the next show create a new dialog.
	 */
	public static void hideActivityIndicator(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public static void hideSystemUi(final Activity activity) {
		// Devices judged tablets by isTabletDevice keep their system bars. On others, the listener
		// below reapplies the sticky immersive flags whenever visibility changes, so the bars hide
		// again after being revealed.
		if (isTabletDevice(activity)) {
			return;
		}
		try {
			View decorView = activity.getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			activity.getWindow().getDecorView()
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							View decorView = activity.getWindow().getDecorView();
							decorView.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
											| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isTabletDevice(Activity activity) {
		// Starts as true, and any exception leaves it true. A device with no phone radio counts as
		// a tablet. Otherwise the diagonal is computed in inches: 1080x1920 at 440 dpi gives
		// sqrt(2.45² + 4.36²), about 5.0, which is below 6.0 and so not a tablet.
		boolean isPad = true;
		try {
			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				isPad = true;
			} else {
				Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
				double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
				double screenInches = Math.sqrt(x + y); // 屏幕尺寸
				if (screenInches >= 6.0) {
					isPad = true;
				} else {
					isPad = false;
				}
			}
		} catch (Exception e) {
		}
		return isPad;
	}

	/**
	 * Copies every element except the one at position, reading each with getJSONObject, so
	 * non-object elements are logged and left out. For [a,b,c] with position 1 the result is
	 * [a,c]. Position equal to the length copies everything, and a position outside that range
	 * gives an empty array.
	 */
	public static JSONArray jsonArrayRemove(JSONArray jsonArray, int position) {

		JSONArray newJsonArray = new JSONArray();
		if (position >= 0 && position <= jsonArray.length()) {
			for (int i = 0; i < position; i++) {

				try {
					newJsonArray.put(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = position + 1; i < jsonArray.length(); i++) {
				try {
					newJsonArray.put(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return newJsonArray;
	}

	/**
	 * Quotes and backslashes in values are escaped. An empty map has no comma and gives "{}".
	 */
	public static String mapToJson(Map<String, String> map) {
		// Keys are inserted without escaping, and a null value becomes the text "null". Every
		// entry ends in a comma, so the last comma found is the trailing one: {a=1} gives
		// {"a":"1"}.
		String jsonStr = "{";
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			jsonStr += "\"" + key + "\":" + "\""
					+ String.valueOf(map.get(key)).replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
		}
		int idx = jsonStr.lastIndexOf(",");// 去除最后的","
		return (idx < 0 ? jsonStr : jsonStr.substring(0, idx)) + "}";
	}

	/**
	 * Returns false for a null context. true requests transient focus on the music stream, and
	 * false abandons focus. The result is true only when the request is granted.
	 */
	public static boolean muteAudioFocus(Context context, boolean bMute) {
		boolean granted = false;
		if (context == null) {
			Log.d("ANDROID_LAB", "context is null.");
		} else {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (bMute) {
				int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			} else {
				int result = am.abandonAudioFocus(null);
				granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			}
			Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + granted);
		}
		return granted;
	}

	/**
	 * Does nothing.
	 */
	public static void setCustomDialog() {

	}

	/**
	 * commit() writes the value synchronously before returning.
	 */
	public static void setIntegerForKey(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static void setStringForKey(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * A spinner is created only when none is showing, so a second call keeps the first message.
	 * setCancelable(false) stops the back key from closing it.
	 */
	public static void showActivityIndicator(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (pd == null) {
					pd = new ProgressDialog(activity);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage(message);
					pd.setIndeterminate(false);
					pd.setCancelable(false);
					pd.show();
				}
			}
		});

	}

	public static AlertDialog showMyAlert(Activity activity, String title, String message, String positive,
			View.OnClickListener pressPositive, String negative, View.OnClickListener pressNegative) {
		// setContentView is called after show(), once the dialog window exists. The button
		// listeners are set as given, so dismissing the dialog is left to them or to the caller
		// through the returned object.
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setCancelable(false);

		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.my_alert);
		((TextView) window.findViewById(R.id.alert_title)).setText(title);
		((TextView) window.findViewById(R.id.alert_message)).setText(message);
		Button positiveButton = window.findViewById(R.id.alert_positive);
		positiveButton.setText(positive);
		positiveButton.setOnClickListener(pressPositive);
		Button negativeButton = window.findViewById(R.id.alert_negative);
		negativeButton.setText(negative);
		negativeButton.setOnClickListener(pressNegative);
		// Immersive mode is reapplied because the dialog can bring the system bars back.
		hideSystemUi(activity);

		return alertDialog;
	}
}
