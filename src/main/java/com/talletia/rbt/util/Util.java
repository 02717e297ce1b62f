/*
 * Gathers static helpers shared by the app's screens: device and network probing, file writes,
 * toasts, navigation, dialogs, text and date formatting, and writes of scene-tone rows to the
 * local database. Most helpers read or write fields on the RBTApp singleton, such as screen size,
 * density, network type, the current activity and the selected scene tone. getDeviceInfo must run
 * before changePx or changeDip, because it stores the density they divide or multiply by. Several
 * resource lookups go through getResouceStr, so they return empty text while RBTApp has no current
 * activity.
 */
package com.talletia.rbt.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.SceneSetInfo;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

@SuppressLint( { "ShowToast", "DefaultLocale", "SimpleDateFormat" })
public final class Util {
	// Log tag used by getDeviceInfo's display dump.
	private static final String TAG = "Util";
	// Time of the last click that isFastDoubleClick accepted. It starts at 0, so the first click
	// is always accepted.
	private static long lastClickTime;
	// Single toast reused by tipToask2, so a new message replaces the one on screen rather than
	// queuing behind it.
	static Toast toast;

	public static final void getDeviceInfo(Activity activity) {
		// Runs only while the stored screen size is unset, so later calls do nothing.
		if (RBTApp.getInstance().s_w <= 0 || RBTApp.getInstance().s_h <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Density is stored before the changeDip calls below because they divide by it. For
			// example, 1080 px at density 3.0 gives (int)(360 + 0.5) = 360 dip.
			RBTApp.getInstance().den = dm.density;
			RBTApp.getInstance().s_w = changeDip(dm.widthPixels);
			RBTApp.getInstance().s_h = changeDip(dm.heightPixels);
			UtilLog.e(TAG, "DefaultDisplay-->" + dm.toString());
			UtilLog.e("midu---", dm.density + "");
			ConnectivityManager connectivityManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				// netType holds the network type name by default and is replaced by the extra info
				// (the APN on mobile) when both are present. isCmwap is only ever set to true
				// here.
				RBTApp.getInstance().netType = networkinfo.getTypeName();

				if (networkinfo.getTypeName() != null && networkinfo.getExtraInfo() != null) {
					RBTApp.getInstance().netType = networkinfo.getExtraInfo();
					if (networkinfo.getTypeName().toString().toUpperCase().equals("MOBILE")
							&& networkinfo.getExtraInfo().equals("cmwap")) {
						RBTApp.getInstance().isCmwap = true;

					}
				}
			}
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			String model = Build.MODEL;
			String release = Build.VERSION.RELEASE;

			// The closing parenthesis marks a user agent that is already complete, so the device
			// details are appended only once.
			if (RBTApp.getInstance().useragent.indexOf(")") == -1) {

				RBTApp.getInstance().useragent = RBTApp.getInstance().useragent
						+ " Android " + release + "; "
						+ Locale.getDefault().getLanguage().toLowerCase() + "-"
						+ Locale.getDefault().getCountry().toLowerCase() + "; "
						+ model + ")" + " " + "jsonapi/"
						+ "1.0.0" + " version/"
						+ "1.0.0" + " prod/"
						+ "100" + " channel/"
						+ RBTApp.getInstance().channel + " device/" + imei
						+ " network/" + RBTApp.getInstance().netType.toLowerCase()
						+ " screen/" + dm.widthPixels + "x" + dm.heightPixels;
				UtilLog.e("RBTApp.getInstance().useragent", RBTApp.getInstance().useragent);
			}

			try {
				PackageManager packageMg = activity.getPackageManager();
				ApplicationInfo applicationInfo = packageMg.getApplicationInfo(activity.getPackageName(),
						PackageManager.GET_META_DATA);
				// Missing metadata or a value shorter than eight characters throws, and the empty
				// catch leaves the channel unchanged. Otherwise the first eight characters are
				// dropped, so a twelve-character value keeps its last four.
				Object value = applicationInfo.metaData.get("CHANNEL");
				if (value != null) {
					String valueStr = value.toString();
					RBTApp.getInstance().channel = valueStr.substring(8, valueStr.length());
					UtilLog.e("RBTApp.getInstance().channel", RBTApp.getInstance().channel);
				}
			} catch (Exception e) {

			}

		}
	}


	// Calls Configuration.isLayoutSizeAtLeast(XLARGE) by reflection on API 11 and above. It
	// returns false on older versions or if the call fails.
	public static boolean isTabletDevice() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= 11) {
			Configuration con = RBTApp.getInstance().getResources().getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast",
						int.class);
				result = (Boolean) mIsLayoutSizeAtLeast.invoke(con,
						Configuration.SCREENLAYOUT_SIZE_XLARGE);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}

		return result;

	}

	// Returns true for a click less than 500 ms after the last accepted one. A rejected click does
	// not move lastClickTime, so the window is measured from the accepted click: clicks at 0, 300
	// and 600 ms give false, true, false.
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (Math.abs(time - lastClickTime) < 500) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}

	}


	public static final boolean existSDcard() {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			return true;

		} else

			return false;

	}


	// True only when this process can both read and write the filesystem root.
	public static final boolean rWRoot() {

		File file = new File("/");

		return (file.canRead() && file.canWrite());

	}

	// Writes buffer to filePath + fileName, joined without a separator, so filePath must end with
	// one. Null or empty buffers write nothing, and errors are only logged.
	public static final void saveImg(String filePath, String fileName, byte[] buffer) {
		if (buffer != null && buffer.length > 0) {
			BufferedOutputStream bos = null;
			OutputStream out = null;
			try {

				File dir = new File(filePath);
				if (!dir.exists())
					dir.mkdirs();
				// The folder is created first so that opening the output stream does not fail on a
				// missing folder.
				File imgFile = new File(filePath + fileName);
				out = new FileOutputStream(imgFile);
				bos = new BufferedOutputStream(out);
				bos.write(buffer);
				bos.flush();
				out.flush();

			} catch (Exception e) {
				UtilLog.e("saveImgException", e.getMessage());
			} finally {
				try {
					if (bos != null)
						bos.close();

					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	// Opens the file in append mode and writes the first len bytes, so repeated calls build a
	// download chunk by chunk. len must not exceed buffer.length. Restarting a download needs the
	// old file removed first.
	public static final void saveDwFile(byte[] buffer, int len, String fileName) {
		if (buffer != null && buffer.length > 0) {
			BufferedOutputStream bos = null;
			OutputStream out = null;
			try {

				File dwFile = new File(fileName);
				out = new FileOutputStream(dwFile, true);
				bos = new BufferedOutputStream(out);
				bos.write(buffer, 0, len);
				bos.flush();
				out.flush();

			} catch (Exception e) {
				UtilLog.e("saveDwFileException", e.getMessage());
			} finally {
				try {
					if (bos != null)
						bos.close();

					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}


	public static final void tipToask(Context context, String tip) {
		Toast toast = Toast.makeText(context,

		tip, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// The x and y offsets apply only when the shared toast is first created. Later calls change
	// only its text.
	public static final void tipToask2(Context context, String tip, int x, int y) {
		if (toast == null) {
			// The application context lets the static toast outlive the activity that first called
			// this.
			toast = Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, x, y);
		} else {
			toast.setText(tip);
		}

		toast.show();
	}

	public static final void tipToaskShort(Context context, String tip) {
		Toast toast = Toast.makeText(context,

		tip, 1000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	// Sends the user to the home screen first, then ends background processes for this package,
	// then kills its own process. On API 7 and lower it uses restartPackage; on later versions it
	// calls killBackgroundProcesses by reflection.
	public static final void closeApplication(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		int v_sdk = android.os.Build.VERSION.SDK_INT;
		ActivityManager m = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		UtilLog.e("Util--close", v_sdk + "");
		if (v_sdk <= 7) {
			m.restartPackage(context.getPackageName());
		} else {
			try {
				Method method = m.getClass().getMethod("killBackgroundProcesses", String.class);
				method.invoke(m, context.getPackageName());

			} catch (Exception e) {
				UtilLog.e("Util--close", e.getMessage() + "");
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}


	// Shows a confirm dialog. Confirming finishes the activity and then kills the process with a
	// shell kill -9; cancelling only dismisses the dialog.
	public static final void closeApplication2(final Activity dialogActivity) {

		new AlertDialog.Builder(dialogActivity).setTitle(getResouceStr(R.string.sure_exit)).setMessage(
				getResouceStr(R.string.sure_msg)).setPositiveButton(
				getResouceStr(R.string.sure),

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialogActivity.finish();
						try {
							Runtime.getRuntime().exec("kill -9 " + android.os.Process.myPid());
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				}).setNegativeButton(getResouceStr(R.string.cancel),

		new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}

		}).create().show();

	}


	// True if str holds any character outside [A-Za-z0-9_]. For example, "a b" is true because of
	// the space. Without a Unicode flag, letters outside ASCII also count.
	public static final boolean checkSpecial(String str) {
		Pattern p = Pattern.compile("\\W");
		Matcher m = p.matcher(str);
		return m.find();
	}


	// True when the default charset needs more bytes than there are chars. "ab" gives 2 against 2,
	// so false; any character that encodes to several bytes makes it true.
	public static final boolean checkChinse(String str) {
		return str.getBytes().length != str.length();

	}

	// The pattern allows zero digits, so the empty string returns true. A null argument throws.
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}


	// Encodes and decodes again in the same charset. If the charset is rejected, the input comes
	// back unchanged.
	public static final String codeChange(String strs) {
		String cc = "";
		try {
			cc = new String(strs.getBytes("UTF-8"), "UTF-8");
		} catch (Exception e) {
			cc = strs;
		}
		return cc;
	}

	// Same round trip in GBK. Characters that GBK cannot encode come back as the charset's
	// replacement character.
	public static final String codeChange1(String strs) {
		String cc = "";
		try {
			cc = new String(strs.getBytes("GBK"), "GBK");
		} catch (Exception e) {
			cc = strs;
		}
		return cc;
	}


	public static final String getResouceStr(int rid) {
		String str = "";
		if (RBTApp.getInstance().currentActivity != null)
			str = RBTApp.getInstance().currentActivity.getResources().getString(rid);
		return str;
	}

	// &amp; is replaced first, so "&amp;lt;" becomes "&lt;" and then "<". Null gives an empty
	// string.
	public static final String chageStr(String str) {
		if (str == null) {
			return "";
		} else {
			return str.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
					.replaceAll("&apos;", "'").replaceAll("&quot;", "\"");
		}

	}

	// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at density
	// 1.5 gives (int)(15.0 + 0.5) = 15.
	public static final int changePx(float dpValue) {

		return (int) (dpValue * RBTApp.getInstance().den + 0.5f);

	}

	public static final int changeDip(float pxValue) {

		return (int) (pxValue / RBTApp.getInstance().den + 0.5f);

	}

	// With no focused view, getCurrentFocus returns null, and the exception is swallowed so
	// nothing happens.
	public static final void hideInput(Activity activity) {
		try {
			((InputMethodManager) activity.getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	public static final void showInput(Activity activity, EditText edit) {

		try {

			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {

		}

	}

	// Reads 256-byte chunks until end of stream and decodes once at the end, so a UTF-8 character
	// split across two chunks still decodes whole. The caller owns the stream and must close it.
	public static String asString(InputStream aStream) throws IOException {
		ByteArrayOutputStream tempOut = new ByteArrayOutputStream(50120);

		byte[] iobuf = new byte[256];

		while (true) {
			int bytesread = aStream.read(iobuf);

			if (bytesread == -1)
				break;

			tempOut.write(iobuf, 0, bytesread);
		}
		tempOut.flush();

		String str = tempOut.toString("UTF-8");
		tempOut.close();

		return str;
	}

	public static final void intent(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		activity.startActivity(intent);

	}

	public static final void intentData(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);

	}

	// requestCode comes back to the calling activity's onActivityResult.
	public static final void intentResult(Activity activity, Class<?> cls, int requestCode) {
		Intent intent = new Intent(activity, cls);
		activity.startActivityForResult(intent, requestCode);

	}

	public static final void intentResultData(Activity activity, Class<?> cls, int requestCode,
			Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);

	}

	// Closes the whole application when the back or search key reaches a dialog. It reacts to any
	// event for those keys, including key down. It needs RBTApp's current activity to be set.
	public static final OnKeyListener onKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				closeApplication(RBTApp.getInstance().currentActivity.getApplicationContext());


			}
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {


				closeApplication(RBTApp.getInstance().currentActivity.getApplicationContext());


			}

			return false;
		}

	};

	// True only for text that is neither null nor empty, as MainFragment's caller reads it.
	public static boolean isNotEmpty(String str) {
		boolean flag = false;
		if (str != null && !"".equals(str)) {
			flag = true;
		}
		return flag;
	}

	// Reads the hidden status_bar_height resource id by reflection on the internal dimen class. It
	// returns 0 if any step fails.
	public static int getBarHeight() {
		int statusBarHeight = 0;
		try {
			Class c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int statusBarHeightId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = RBTApp.getInstance().currentActivity.getResources()
					.getDimensionPixelSize(statusBarHeightId);
			UtilLog.e("status bar: ", statusBarHeight + "");
		} catch (Exception e) {
			UtilLog.e("status bar", "get status bar height fail");
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	// Returns the dialog without showing it. The shared onKeyListener makes back or search inside
	// the dialog close the app.
	public static final Dialog confirmAndCancleDialog(Context context, String title,
			String message, String btn_ok, String btn_cancle,
			DialogInterface.OnClickListener listenerOK, DialogInterface.OnClickListener listenerCancle) {
		return new AlertDialog.Builder(

		context).setTitle(title)

		.setMessage(message).setPositiveButton(btn_ok,

		listenerOK).setNegativeButton(btn_cancle, listenerCancle).setOnKeyListener(

		onKeyListener).create();
	}

	// Sets the private mShowing field declared in the dialog's superclass to true. Errors such as
	// a missing field are printed and ignored.
	public static void noClose(DialogInterface dialogInterface) {
		try {
			Field field = dialogInterface.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialogInterface, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getNowhour() {

		Date myDate = new Date();

		SimpleDateFormat sdf_fit_min = new SimpleDateFormat("HH:mm");

		return sdf_fit_min.format(myDate);

	}

	// Date normalises minute overflow, so 23:45 gives "00:15".
	public static String getAddhour() {

		Date myDate = new Date();

		SimpleDateFormat sdf_fit_min = new SimpleDateFormat("HH:mm");


		myDate.setMinutes(myDate.getMinutes() + 30);

		return sdf_fit_min.format(myDate);

	}

	// Writes the scene settings into the row for SharedContent.phoneNumber, or blanks all nine
	// columns when sceneSetInfo is null. Every getter used must return non-null, because each
	// result is converted with toString.
	public static void insertOrderSceneValues(SceneSetInfo sceneSetInfo, DBManager dbm) {
		if (sceneSetInfo != null) {
			ContentValues cvalues = new ContentValues();

			cvalues.put("orderscene", sceneValue(sceneSetInfo.getSceneType().toString()));

			cvalues.put("ordersong", sceneSetInfo.getSceneToneName().toString());

			cvalues.put("ordersongid", sceneSetInfo.getSceneToneID().toString());

			cvalues.put("starttime", sceneSetInfo.getStarttime().toString());

			cvalues.put("endtime", sceneSetInfo.getEndtime().toString());

			cvalues.put("weekvalue", sceneSetInfo.getWeek().toString());

			cvalues.put("isrepeat", checkRepeat(sceneSetInfo.getSetType().toString()));

			cvalues.put("ordersetno", sceneSetInfo.getSetNo().toString());

			cvalues.put("orderflag", sceneSetInfo.getStatus().toString());

			dbm.UpdateBean(cvalues, SharedContent.phoneNumber);

		} else {
			UtilLog.e("Util", "------sceneSetInfo null---------" + SharedContent.phoneNumber);
			ContentValues cvalues = new ContentValues();

			cvalues.put("orderscene", "");

			cvalues.put("ordersong", "");

			cvalues.put("ordersongid", "");

			cvalues.put("starttime", "");

			cvalues.put("endtime", "");

			cvalues.put("weekvalue", "");

			cvalues.put("isrepeat", "");

			cvalues.put("ordersetno", "");

			cvalues.put("orderflag", "");

			dbm.UpdateBean(cvalues, SharedContent.phoneNumber);

		}
	}

	// Maps set type "2" to "0" and "3" to "1"; any other type gives an empty string.
	public static String checkRepeat(String type) {

		String str = "";

		if (type.equals("2")) {
			str = "0";
		} else if (type.equals("3")) {
			str = "1";
		}
		return str;
	}

	// Maps scene codes "1" to "8" to fixed labels; any other code gives an empty string.
	public static String sceneValue(String type) {

		String str = "";

		if (type.equals("1")) {
			str = "开车";
		} else if (type.equals("2")) {
			str = "上课";
		} else if (type.equals("3")) {
			str = "开会";
		} else if (type.equals("4")) {
			str = "静音";
		} else if (type.equals("5")) {
			str = "漏话";
		} else if (type.equals("6")) {
			str = "出国";
		} else if (type.equals("7")) {
			str = "漫游";
		} else if (type.equals("8")) {
			str = "休假";
		}
		return str;
	}

	// str must have the form yyyy.MM.dd HH:mm and time must be a whole number of minutes. Dots
	// become dashes, the result is parsed, and then time minutes are added.
	public static String getAddDate(String str, String time) {

		String[] temp = str.split("\\.");

		StringBuffer sb = new StringBuffer(temp[0]);
		sb.append("-").append(temp[1]).append("-");
		String[] temp2 = temp[2].split(" ");
		sb.append(temp2[0]).append(" ");
		sb.append(temp2[1]);

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dt = null;
		try {
			dt = df.parse(sb.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(dt);
		c.add(Calendar.MINUTE, Integer.parseInt(time));
		String strdate = df.format(c.getTime());

		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String nowDate = df1.format(curDate);

		String result = "";
		// If the shifted time is still today, only the date is removed, leaving " HH:mm" with its
		// leading space. Otherwise substring(10) keeps the same " HH:mm" part and puts the troom
		// string in front. For example, today at 23:50 plus "30" gives troom + " 00:20".
		if (strdate.startsWith(nowDate)) {
			result = strdate.replace(nowDate, "");
		} else {
			String strnyr = strdate.substring(10, strdate.length());
			result = getResouceStr(R.string.troom) + strnyr;
		}

		return result;
	}

	// Updates only when a row already exists for this tone ID and number. RBTApp.sceneName is
	// matched against localized scene names to pick the column pair. If nothing matches, only
	// phonenumber is written.
	public static void insertData(final DBManager dbm) {

		// The tone ID and the number come from the RBTApp singleton, so both must be set before
		// this is called.
		String sceneId = RBTApp.getInstance().sceneToneInfo.getSceneToneID();
		String number = RBTApp.getInstance().number;

		DBHepler dbh = DBHepler.getInstance();

		if (dbh.count(sceneId, number) > 0) {
			ContentValues cvalues = new ContentValues();


			UtilLog.e("defaultring", RBTApp.getInstance().sceneToneInfo.getSceneToneID()
					+ "------");
			UtilLog.e("car", RBTApp.getInstance().sceneToneInfo.getSceneToneName() + "------");
			UtilLog.e("metting", RBTApp.getInstance().sceneToneInfo.getSceneToneName() + "---");

			cvalues.put("phonenumber", RBTApp.getInstance().number);

			System.out.println("RBTApp.getInstance().sceneName" + RBTApp.getInstance().sceneName);

			if (getResouceStr(R.string.car).equals(RBTApp.getInstance().sceneName)) {
				cvalues.put("carid", RBTApp.getInstance().sceneToneInfo.getSceneToneID());
				cvalues.put("car", RBTApp.getInstance().sceneToneInfo.getSceneToneName());
			} else if (getResouceStr(R.string.metting).equals(RBTApp.getInstance().sceneName)) {
				cvalues.put("meetingid", RBTApp.getInstance().sceneToneInfo.getSceneToneID());
				cvalues.put("meeting", RBTApp.getInstance().sceneToneInfo.getSceneToneName());
			} else if (getResouceStr(R.string.classs).equals(RBTApp.getInstance().sceneName)) {
				cvalues.put("classesid", RBTApp.getInstance().sceneToneInfo.getSceneToneID());
				cvalues.put("classes", RBTApp.getInstance().sceneToneInfo.getSceneToneName());
			} else if (getResouceStr(R.string.missing).equals(RBTApp.getInstance().sceneName)) {
				cvalues.put("missingid", RBTApp.getInstance().sceneToneInfo.getSceneToneID());
				cvalues.put("missing", RBTApp.getInstance().sceneToneInfo.getSceneToneName());
			} else if (getResouceStr(R.string.mute).equals(RBTApp.getInstance().sceneName)) {
				cvalues.put("muteid", RBTApp.getInstance().sceneToneInfo.getSceneToneID());
				cvalues.put("mute", RBTApp.getInstance().sceneToneInfo.getSceneToneName());
			}

			else if (getResouceStr(R.string.gloable).equals(RBTApp.getInstance().sceneName)) {
				cvalues.put("gloableid", RBTApp.getInstance().sceneToneInfo.getSceneToneID());
				cvalues.put("gloable", RBTApp.getInstance().sceneToneInfo.getSceneToneName());
			} else if (getResouceStr(R.string.foreign).equals(RBTApp.getInstance().sceneName)) {
				cvalues.put("foreignid", RBTApp.getInstance().sceneToneInfo.getSceneToneID());
				cvalues.put("foreigns", RBTApp.getInstance().sceneToneInfo.getSceneToneName());
			}

			else if (getResouceStr(R.string.holiday).equals(RBTApp.getInstance().sceneName)) {
				cvalues.put("holidayid", RBTApp.getInstance().sceneToneInfo.getSceneToneID());
				cvalues.put("holiday", RBTApp.getInstance().sceneToneInfo.getSceneToneName());
			}

			dbm.UpdateBean(cvalues, RBTApp.getInstance().number);

		}

	}

	// Returns an empty string when the property is missing or any step throws.
	public static String reSoapObjectStr(SoapObject result, final String name) {
		String fromResult = "";
		try {
			fromResult = result.getProperty(name).toString();
		} catch (Exception e) {
		}
		return fromResult;
	}

	// Besides returning availability, it refreshes RBTApp's netType and may set isCmwap, using the
	// same rules as getDeviceInfo.
	public static boolean isNetworkAvailable(Activity activity) {
		boolean flag = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			flag = false;
		} else {
			RBTApp.getInstance().netType = networkinfo.getTypeName();
			if (networkinfo.getTypeName() != null && networkinfo.getExtraInfo() != null) {
				RBTApp.getInstance().netType = networkinfo.getExtraInfo();
				if (networkinfo.getTypeName().toString().toUpperCase().equals("MOBILE")
						&& networkinfo.getExtraInfo().equals("cmwap")) {
					RBTApp.getInstance().isCmwap = true;

				}
			}
		}
		return flag;
	}

	// Needs RBTApp's current activity to be set, because it gets the telephony service from it.
	public static String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) RBTApp.getInstance().currentActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	// Splits on dots and joins the three parts with fixed year, month and day characters. Input
	// with fewer than three parts throws.
	public static String getDate(String date) {

		String[] in = date.split("\\.");

		return in[0] + "年" + in[1] + "月" + in[2] + "日";

	}

	// Marks every missed call still flagged as new in the call log as seen, by setting NEW to 0
	// where TYPE is MISSED_TYPE and NEW is 1.
	public static void resetNewCallsFlag(Context ctx) {
		StringBuilder where = new StringBuilder(android.provider.CallLog.Calls.TYPE);
		where.append("=");
		where.append(android.provider.CallLog.Calls.MISSED_TYPE);
		where.append(" AND ");
		where.append(android.provider.CallLog.Calls.NEW);
		where.append("=1");

		ContentValues values = new ContentValues(1);
		values.put(android.provider.CallLog.Calls.NEW, "0");
		ctx.getContentResolver().update(android.provider.CallLog.Calls.CONTENT_URI, values,
				where.toString(), null);

	}

}
