/*
 * Integer codes shared across the app. Request codes in the 300s and 400s name webservice calls.
 * Values 201 to 204 report network or parse failures, 209 to 211 name a connection type, and 208
 * names a bitmap return mode. NETWORK_SUCESSED2 and NETWORK_OTHER_SUC both equal 1, so a
 * comparison against either one matches the same code.
 */
package com.talletia.rbt.fusion;

/**
 * Holds only static constants; final, so it cannot be subclassed.
 */
public final class FusionCode {
	
	/**网络请求成功***/
	public static final int NETWORK_SUCESSED = 0;
	/**请求成功 */
	public static final int NETWORK_SUCESSED2 = 1;
	/** 其他的成功*/
	public static final int NETWORK_OTHER_SUC = 1;

	
	
	/**********webservice接口**********************/
	public static final int REQUEST_QRYUSERSCENETONE = 300;
	/****编辑用户信息**/
	public static final int REQUEST_EDITXINGUSERINFO = 301;
	
	/**
	 * These three request codes carry no note of their own; they sit between the user-info edit
	 * code and the validation codes.
	 */
	public static final int REQUEST_QRYSCENETONE  = 302;
	public static final int REQUEST_QRYXINGUSERBASEINFO  = 303;
	public static final int REQUEST_SCENEUSERVALIDATE  = 304;
	
	/**开通场景铃声*/
	public static final int REQUEST_SCENEUSEROPEN  = 307;
	
	/**
	 * Codes 305 and 306 are not assigned here; numbering resumes at 307 for open and 308 for
	 * close.
	 */
	public static final int REQUEST_SCENEUSERCLOSE  = 308;
	/**
	 * Follows the close request directly, at 309.
	 */
	public static final int REQUEST_SENDRANDOM = 309;
	/**
	 * Value 310, one below the ring-setting query code 311.
	 */
	public static final int REQUEST_SETSCENETONE = 310;
	/**查询设置铃声*/
	public static final int REQUEST_QRYSCENETONESET = 311;
	
	/**修改设置的铃声*/
	public static final int REQUEST_MODSCENETONESET = 312;
	
	/**彩铃用户鉴权**/
	public static final int REQUEST_CRTUSERVALIDATE = 315;
	
	/**彩铃订购**/
	public static final int REQUEST_CRBTSUBSCRIBE = 316;
	/**购买铃声**/
	public static final int REQUEST_BUYSCENETONE = 322;
	
	/**手机号码绑定**/
	public static final int REQUEST_USERBINDLING = 405;
	
	/**建议反馈**/
	public static final int REQUEST_SUGGESTIONFEEDBACK = 406;
	
	/**发送登录验证码**/
	public static final int REQUEST_SENDLOGINSMS = 407;
	/**后台返回的位图处理方式 */
	public static final int RETURN_BITMAP = 208;
	
	/** 访问方式为webservice接口 */
	public static final int CONNECT_TYPE_WEBSERVICE = 209;
	/** 文件*/
	public static final int CONNECT_TYPE_FILE = 210;
	/** 位图*/
	public static final int CONNECT_TYPE_BITMAP = 211;
	
	
	
	
	/**********消息状态码**********************/
	/***网络错误***/
	public static final int NETWORK_ERROR = 201;
	/***超时***/
	public static final int NETWORK_TIMEOUT = 202;
	/***网络繁忙***/
	public static final int NETWORK_BUSY = 203;
	/**
	 * JSON解析出错
	 */
	public static final int PARSER_ERROR = 204;
	
}
