/*
 * Application subclass that serves as a process-wide holder. onCreate stores the instance in a
 * static field, so getInstance returns null until the platform has created the application. It
 * then writes a fixed entry into the preference file opened by SharedContent and allows
 * MainActivity's update dialog. The many public mutable fields (host, versions, screen values,
 * selected scene, ring and number) are plain shared state that other classes read and assign
 * directly.
 */
package com.talletia.rbt.fusion;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.talletia.rbt.logic.bean.SceneToneInfo;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.util.UtilLog;

import java.util.Timer;

public class RBTApp extends Application
{
	/**
	 * 当前fragment
	 */
	public FragmentParent	currentFragment;
	/**
	 * Application
	 */
	private static RBTApp	instance				= null;

	public final String host = "www.baidu.com";
	public final String hostUrl = "http://www.baidu.com/api/";
	public int MAX_CONNECTION_TIMEOUT = 30000;
	public final String mainVersion = "1.0";
	public final String version = "1.0.0";
	public String useragent = "Ufi/1.0 (Linux;";
	public final String jsonapi = "1.0.0";
	public String channel = "001";
	public final String prod = "100";

	public boolean isCmwap = false;
	public String netType = "";
	public int s_w = 0;
	public int s_h = 0;
	public float den = -1.0f;
	/**
	 * One Timer for the whole process; new Timer() starts its background thread at once, and
	 * nothing here cancels it.
	 */
	public final Timer		timer					= new Timer();
	public String selected_mode ;
	public String sceneName ;
	 public SceneToneInfo sceneToneInfo ;
	/**
	 * The preference handle and editor are used only during onCreate.
	 */
	private SharedPreferences mPerferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * 铃声ID
	 */
	public String ringId = "";

	/**
	 * 手机号码
	 */
	public String number = "";

	/**
	 * 当前activity
	 */
	public Activity currentActivity;

	public boolean isRBT = true;

	public boolean isOpenRBT = false;
		/**
	 * 是否支持铃音
	 */
	public boolean isRing = false;
	/**
	 * 是否通弹出提示框
	 */
	public boolean isTip = false;

	public void onCreate()
	{
		super.onCreate();
		// Set first so getInstance already works for any code reached during the rest of startup.
		instance = this;
		// Opens the same preference file that SharedContent's helpers use, so both sides see this
		// entry.
		mPerferences = SharedContent.getSharedPreferences(this);
		mEditor = mPerferences.edit();
		mEditor.remove("string_pztsk");
		UtilLog.e("onDestroy", "onDestroy");
		// A fresh Editor is taken here; when committed, its put replaces whatever value the key
		// held.
		mEditor = mPerferences.edit();
		// Stores the output of Encrypt.encrypt for "1", not the plain text.
		mEditor.putString( "string_pztsk", Encrypt.encrypt("1") );
		// commit writes synchronously, so the entry is stored before onCreate returns.
		mEditor.commit();
		// Static flag reset to true on every process start.
		MainActivity.updateDialogAllowed = true;
		UtilLog.e("UfiApp", "onCreate");
	}

	public static RBTApp getInstance()
	{
		// Returns null if called before onCreate has run.
		return instance;
	}

	public void onLowMemory()
	{

		UtilLog.e("DoingApp", "onLowMemory()");
		super.onLowMemory();
	}

	public void onTerminate()
	{
		UtilLog.e("DoingApp", "onTerminate()");
		super.onTerminate();
	}
}
