/*
 * Static helpers and shared state for the ring-scene screens. The public static context must be
 * assigned before initWaitDialog, tipCircleLayout or sp2px, which use it without a check. The wait
 * dialog lives in one static field, so closeWaitDialog only works after initWaitDialog. The
 * scheduling helpers build on one another: getWeek numbers today from 1 (Monday) to 7 (Sunday),
 * getSelected finds the next marked day in a seven-character mask, and nextWorkTime or
 * nextdayWorkTime2 combine these with judgeTime and timeCheck into a "N天N小时N分后生效" countdown. They
 * also set orderValidate as a side effect.
 */
package com.talletia.rbt.fusion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedContent{
	public static Context context;
	/**
	 * Holds only the latest wait dialog; a second initWaitDialog replaces the reference, leaving
	 * the earlier dialog shown.
	 */
	private static Dialog dialog;
	/**
	 * 保存状态
	 */
	public static boolean isOpenRingScene = false;    //开启状态
	public static String phoneNumber = "";	          //账号
	public static String isbunding = "";              //是否绑定手机
	public static String UserFragment = "2";          //点击UserFragment
	public static String Bunding = "2";               //UserFragment状态
	public static String isValidate = "";             //是否鉴权
	public static String open_close_status = "";      //辅导音开启可关闭状态
	public static String days = "";                   //几天后生效
	/**
	 * Written by nextWorkTime: "0" when the setting takes effect at a later start, "1" when now
	 * already falls inside today's window.
	 */
	public static String orderValidate = "0";         //订购生效方式  0：订购后立即生效；
	public static boolean BUYRING_FLAG = false;       //购买铃声标志
	public static String URL= "https://203.0.113.10/scene_webservice/services";
	public static String UPDATE_URL= "http://192.168.30.34:8080/examples/mobileupdate.txt";   //更新文件
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////---*****----------**铃声参数**--------*****-----//////
	 
	/**辅导音开启可关闭状态 */
	public static final String STATUS_ON = "1";       //on
	public static final String STATUS_OFF = "2";      //off
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	//--------------------** 操作类型**-----------------------//
	public static final String OPTYPE_DELETE = "1";   //删除
	public static final String OPTYPE_UPDATE = "2";   //修改
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//——————————————————*****设置类型*****——————————————————//
	public static final String SETTYPE_NOW = "1";      //立即生效
	public static final String SETTYPE_SINGLE = "2";   //单次闹钟
	public static final String SETTYPE_REPEAT = "3";   //重复闹钟
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//————————————***账号***—————————————//
	public static final String ACCOUNT_PHONENUMBER = "1";   //电话号码 
	public static final String ACCOUNT_WEIXIN = "2";        //微信账号
	
	
	/**
	 * 显示等待状态对话框
	 */
	public static void initWaitDialog()
	{
		// show() needs a window token, so context must be an Activity here, not the application.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在对接平台数据，请稍候……");
		View view = LayoutInflater.from(context).inflate(R.layout.wait_progressbar, null);
		builder.setView(view);
		dialog = builder.create();
		// Outside touches no longer dismiss it; closeWaitDialog or the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();		
	}
	
	/**
	 * 提示信息
	 * @param type
	 * @param x
	 * @param y
	 */
	public static void tipCircleLayout(String type, int x, int y) {
		// type must equal one of the scene names exactly; any other value shows nothing, and each
		// branch skips the toast when its resource string is empty.
		if(type.equals("开车")){
			if (!context.getResources().getString(R.string.car_tip).equals("")) {
				Util.tipToask2(context, context.getResources().getString(R.string.car_tip), x, y);
			}
		}else if(type.equals("上课")){
			if (!context.getResources().getString(R.string.classes_tip).equals("")) {
				Util.tipToask2(context, context.getResources().getString(R.string.classes_tip), x, y);
			}
		}else if(type.equals("开会")){
			if (!context.getResources().getString(R.string.meeting_tip).equals("")) {
				Util.tipToask2(context, context.getResources().getString(R.string.meeting_tip), x, y);
			}
		}else if(type.equals("静音")){
			if (!context.getResources().getString(R.string.mute_tip).equals("")) {
				Util.tipToask2(context, context.getResources().getString(R.string.mute_tip), x, y);
			}
		}else if(type.equals("漏话")){
			if (!context.getResources().getString(R.string.missing_tip).equals("")) {
				Util.tipToask2(context, context.getResources().getString(R.string.missing_tip), x, y);
			}
		}
		else if(type.equals("出国")){
			if (!context.getResources().getString(R.string.foreigns_tip).equals("")) {
				Util.tipToask2(context, context.getResources().getString(R.string.foreigns_tip), x, y);
			}
		}
		else if(type.equals("漫游")){
			if (!context.getResources().getString(R.string.gloable_tip).equals("")) {
				Util.tipToask2(context, context.getResources().getString(R.string.gloable_tip), x, y);
			}
		}
		else if(type.equals("休假")){
			if (!context.getResources().getString(R.string.holiday_tip).equals("")) {
				Util.tipToask2(context, context.getResources().getString(R.string.holiday_tip), x, y);
			}
		}
	}
	
	/**
	 * 判断数据是否在链表中
	 * @param msg
	 * @param list
	 * @return
	 */
	public static boolean isIn(String msg, List<String> list) {
		// Null or empty lists return false; a null element in the list throws when it is reached
		// before a match.
		boolean falg = false;
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(msg)) {
					return true;
				}
			}
		}
		return falg;
	}
	
	/**
	 * 关闭对话框
	 */
	public static void closeWaitDialog()
	{
		// Throws NullPointerException if initWaitDialog was never called, since dialog is still
		// null.
		dialog.dismiss();
	}

	/**
	 * 根据字号，获得像素
	 * 
	 * @param spValue
	 * @return
	 */
	public static int sp2px(float spValue)
	{
		// scaledDensity includes the user's font scale; adding 0.5 before the cast rounds to
		// nearest, e.g. 15sp at 1.5 gives 22.5 + 0.5, so 23.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as sp2px but without font scaling: 10dp at density 2.0 gives 20.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse conversion: 100px at density 3.0 gives 33.33 + 0.5, truncated to 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 设置空格长度  
	 * */
	public static String addBlank(int n, String string) {
		// Keeps the first character, then right-aligns the rest in a field n+1 wide: addBlank(2,
		// "ab") formats "%s%3s" to "a  b". A rest already that long gets no padding, and an empty
		// string throws.
		String str1=string.substring(0,1);
		String str2=string.substring(1);
		return String.format("%s%"+(1+n)+"s",str1, str2);
	}
	
	/**
	 * 获取第一个选中的数据
	 * @param seletor
	 * @param fromDay 
	 * @return
	 */
	public static int getSelected(String seletor,int fromDay){
		// seletor is a 7-character mask, position 1 = Monday to 7 = Sunday as in getWeek. The
		// result is the first '1' at or after fromDay, wrapping to the start of the week. It is
		// 0 when no day is set or the length is not 7. fromDay must be 1..7. Example: "0010000"
		// from day 5 finds nothing in 5..7, wraps, and returns 3.
		int selected=0;
		if(seletor.length() == 7){
			// With fromDay 1 the wrap-around range is empty, so this branch gives the same result
			// as the else branch.
			if (fromDay == 1) {
				for (int i = fromDay; i < 8; i++) {
					// substring(i - 1, i) is the single character at day position i.
					if (seletor.substring(i - 1, i).equals("1")) {
						selected = i;
						return selected;
					}
				}
			}else{
				for (int i = fromDay; i < 8; i++) {
					if (seletor.substring(i - 1, i).equals("1")) {
						selected = i;
						return selected;
					}
				}
				
				// Always true here, since any hit has already returned.
				if(selected == 0){
					for(int i=1;i<fromDay;i++){
						if (seletor.substring(i - 1, i).equals("1")) {
							selected = i;
							return selected;
						}
					}
				}
			}
		}
		return selected;
	}
	
	
	/**
	 * 返回当前日期是星期几
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getWeek() {
		String Week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
		// Formatting to a date and parsing it back drops the time of day; the weekday stays the
		// same.
		String pTime = format.format(curDate);
		Calendar c = Calendar.getInstance();
		try {
		    c.setTime(format.parse(pTime));
		} catch (ParseException e) {
		    // If parsing failed, c would keep the current time, which gives the same weekday.
		    e.printStackTrace();
		}
		
		// Renumbers Calendar's Sunday-first constants so Monday is "1" and Sunday "7", matching
		// the mask positions in getSelected.
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			Week = "7";
			break;
		case Calendar.MONDAY:
			Week = "1";
			break;
		case Calendar.TUESDAY:
			Week = "2";
			break;
		case Calendar.WEDNESDAY:
			Week = "3";
			break;
		case Calendar.THURSDAY:
			Week = "4";
			break;
		case Calendar.FRIDAY:
			Week = "5";
			break;
		case Calendar.SATURDAY:
			Week = "6";
			break;
		}
		return Week;
		
	}
	
	/**
     * 使用jdk中自带的java.security.MessageDigest类 对相关字符串进行Md5加密
     */
    public static String getMD5String(String message){
        String md5str = ""; 
    	try{ 
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // across devices.
        byte[] input = message.getBytes();  
        //创建一个提供信息摘要算法的对象，初始化为md5算法对象   
        MessageDigest md = MessageDigest.getInstance("MD5".toUpperCase()); 
        
        //计算后获得字节数组，这就是那128位了（hash值）   
        byte[] buff = md.digest(input);
         
        for(int i=0;i<buff.length;i++){
            // digest above already reset md, so these 16 bytes are hashed afresh: the result is
            // MD5 of the MD5 digest, not plain MD5.
            md.update(buff[i]);
        }
        buff = md.digest();
        
        StringBuffer hexValue = new StringBuffer(""); 
        for (int i = 0; i < buff.length; i++) {  
            // Masking turns the signed byte into 0 to 255; values below 16 get a leading zero,
            // e.g. 0x0A becomes "0A", giving 32 uppercase hex characters.
            int val = ((int) buff[i]) & 0xff;  
            if (val < 16) {  
                hexValue.append("0");  
            } 
            hexValue.append(Integer.toString(val, 16).toUpperCase());
        }
        return hexValue.toString();
        
    } catch(Exception e) {
        // Any failure, including a null message, yields an empty string.
        return md5str;
    }
    }  
    
	/**
	 * 获取preferences
	 * 
	 * @param context
	 * @return
	 */
	public static SharedPreferences getSharedPreferences(Context context)
	{
		// RBTApp reads the same file by this name.
		return context.getSharedPreferences("ztevalue", Context.MODE_PRIVATE);
	}
	
	/**
	 * 匹配手机号码
	 * @param mobiles 手机号
	 * @return 如果符合手机号号段
	 */
	public static boolean checkMobile(String mobiles) {
		boolean flag = false;
		try
		{
		// Accepts exactly 11 digits starting 13, 14, 15, 17 or 18, e.g. "13800000000"; the pattern
		// is compiled on every call.
		Pattern regex = Pattern.compile("^((13[0-9])|(15[0-9])|(14[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher matcher = regex.matcher(mobiles);
		flag = matcher.matches();
		}
		catch (Exception  e)
		{
		// A null input makes matcher throw, and that case is reported as false here.
		flag = false; 
		}
		return flag;
	} 
	
	/**
	 * 判断字符串是否为空
	 * 
	 * @param textValue
	 * @return
	 */
	public static boolean CheckTextNull(String textValue)
	{
		// Returns true when the value has content; a string of spaces counts as content.
		if (textValue != null && !"".equals(textValue))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 生效时间*********
	 * 
	 * @return
	 */
	public static String nextdayWorkTime2(String quiet_starttime, String quiet_endtime, String quiet_selector, String quiet_repeat) throws Exception {
		String str = "";
		// 获取当前小时分钟
		String nowtime = Util.getNowhour() + ":00";
		int days = 0;
		int today = Integer.parseInt(getWeek());
		int nextweek ;
		// nextweek is tomorrow, with Sunday (7) wrapping to Monday (1).
		if(today == 7){
			nextweek = 1;
		}else{
			nextweek = today + 1;
		}
		int nextday = getSelected(quiet_selector, nextweek);
		// Repeating settings always go on; a one-off goes on only when the found day lies later
		// this week than today. With repeat "1" and no marked day, days stays 0, so the countdown
		// targets tomorrow.
		if ("1".equals(quiet_repeat) || nextday > today) {
			if (nextday != 0) {
				if (nextday < nextweek) {
					// Days from tomorrow to nextday, wrapping: Friday (5) with only Tuesday (2)
					// marked gives 2 + 7 - 6 = 3.
					days = nextday + 7 - nextweek;
				} else {
					days = nextday - nextweek;
				}
			}
			System.out.println("days-----" + days);
			// The +1 covers today to tomorrow, so the Friday example passes 4. quiet_starttime is
			// used as is, so it must already be HH:mm:ss; nextWorkTime passes its padded value.
			str = timeCheck(days + 1, nowtime, quiet_starttime);
		} else {
			System.out.println("3333333");
		}
		// Empty when the one-off check fails.
		return str;
	}

	
	/**
	 * 生效时间*********
	 * 
	 * @return
	 */
	public static String nextWorkTime(String quiet_starttime, String quiet_endtime, String quiet_selector, String quiet_repeat) throws Exception {
		String str = "";
		// 获取当前小时分钟
		String nowtime = Util.getNowhour() + ":00";
		// Inputs are HH:mm; the seconds are added so judgeTime and timeCheck can parse them.
		String starttime = quiet_starttime + ":00";
		String endtime = quiet_endtime + ":00";

		int today = Integer.parseInt(getWeek());
		
		// Unlike nextdayWorkTime2, the search includes today.
		int nextday = getSelected(quiet_selector, today);
		int days;
		if ("1".equals(quiet_repeat) || nextday >= today) {
			int nextweek ;
			if(today == 7){
				nextweek = 1;
			}else{
				nextweek = today + 1;
			}
			if (nextday != 0) {
				// Wraps to next week: Wednesday (3) with only Monday (1) marked gives 1 + 7 - 3 =
				// 5 days.
				if (nextday < today) {
					days = nextday + 7 - today;
				} else {
					days = nextday - today;
				}
				// Zero means today is marked, so the current time decides between today's start,
				// tomorrow or later.
				if (days == 0) {
					// 判断当前时间是否在开始时间之前
					if (judgeTime(starttime, nowtime)) {
						days = 0;
						orderValidate = "0";
						str = timeCheck(days, nowtime, starttime);
					} else if (judgeTime(nowtime, endtime)) {
						int nextdaynext = getSelected(quiet_selector, nextweek);
						System.out.println("nextweek----" + nextweek);
						if (nextdaynext != 0) {
							if (nextdaynext < nextweek) {
								days = nextdaynext + 7 - nextweek;
							} else {
								days = nextdaynext - nextweek;
							}
						}
						System.out.println("days-----" + days);
						orderValidate = "0";
						// A one-off setting counts only the days after today up to Sunday, as in
						// nextdayWorkTime2; on Sunday nextweek wraps to Monday, so it is not the bound.
						if ("1".equals(quiet_repeat) || nextdaynext > today) {
							// Counted from tomorrow, so one day is added to reach the offset from
							// today.
							days += 1;
							str = timeCheck(days, nowtime, starttime);
						} else {
							System.out.println("1111111");
						}
					}else{
						System.out.println("2222222");
						// Now lies within today's start and end, so the result is the next
						// occurrence counted from tomorrow.
						orderValidate = "1";
						str = nextdayWorkTime2(starttime, endtime, quiet_selector, quiet_repeat);
						return str;
					}
				} else {
					orderValidate = "0";
					// A later marked day: countdown to its start time.
					str = timeCheck(days, nowtime, starttime);
				}

			}
		} else {
			System.out.println("1111111");
		}
		return str;
	}
	/**
	 * 时间比较
	 * 
	 * @param starttime
	 * @param endTiem
	 * @return
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean judgeTime(String starttime, String endTiem) throws ParseException {
		boolean flag = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		Date startTime = df.parse(starttime);
		Date endTime = df.parse(endTiem);
		long diff = startTime.getTime() - endTime.getTime();
		// True only when the first time is strictly later; equal times give false. Both parse onto
		// the same day, so only the time of day counts.
		if (diff > 0) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;

	}
	/**
	 * 日期计算相差天小时分钟
	 * 
	 * @param offsetDays
	 * @param quiet_starttime
	 * @param quiet_endtime
	 * @return
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public static String timeCheck(int offsetDays, String quiet_starttime, String quiet_endtime) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		Date targetTime = df.parse(quiet_endtime);
		Date nowTime = df.parse(quiet_starttime);
		// quiet_starttime is the current time and quiet_endtime the target. The offset is computed
		// in int arithmetic, which stays exact up to 24 days; callers here pass at most 7.
		// Example: offset 1, now 22:30:00, target 08:00:00 gives 9h30m, "0天9小时30分后生效".
		long diff = (targetTime.getTime() + offsetDays * 24 * 60 * 60 * 1000) - nowTime.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = (diff / (1000 * 60 * 60) - (days * 24));
		// Seconds are truncated away.
		long minutes = (diff / (1000 * 60) - days * 24 * 60 - (hours * 60));
		return days + "天" + (hours ) + "小时" + (minutes) + "分后生效";
	}
	
	/**
	 * 日期计算相差小时分钟
	 * 
	 * @param quiet_starttime
	 * @param quiet_endtime
	 * @return
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public static String dateCheck(String quiet_starttime, String quiet_endtime) throws ParseException {
		String flag;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		Date startTime = df.parse(quiet_starttime);
		Date endTime = df.parse(quiet_endtime);
		long diff = startTime.getTime() - endTime.getTime();
		// "0" when the first time is earlier than the second.
		if (diff < 0) {
			flag = "0";
		} else {
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (1000 * 60 * 60) - (days * 24));
			long minutes = (diff / (1000 * 60) - days * 24 * 60 - (hours * 60));

			int total_m = (int) (hours * 60) + (int) minutes;
			// "2" for a gap under 30 minutes, equal times included; e.g. 10:20:00 against 10:00:00
			// gives "2". Both times fall on one day, so days is always 0.
			if (total_m < 30) {
				flag = "2";
			} else {
				flag = "1";
			}
		}
		return flag;
	}
	
	/**
	 * 获取分钟
	 * 
	 * @param sourceTime
	 * @param m
	 * @return
	 */
	public static String getAddMinute(String sourceTime, int m) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Date d = df.parse(sourceTime);
		// setMinutes rolls over into hours and days, and only HH:mm is formatted, so "23:50" plus
		// 20 gives "00:10" and a negative m wraps backwards.
		d.setMinutes(d.getMinutes() + m);
		return df.format(d);
	}
}
