/*
 * Each public method except aboutus sends one SOAP 1.1 call with ksoap2 and returns the reply's
 * returnCode as text. To do so it builds a SoapObject in NAMESPACE named after the operation and
 * nests in it an event object. That event object holds an inaccessInfo child with the fixed
 * channelID plus the fields of that call. The request is posted with HttpTransportSE to one of the
 * static endpoint fields. IO and XML parse failures are printed and swallowed, so callers get
 * null, or an empty string from getSMSMessage. aboutus instead downloads and parses a JSON
 * document from SharedContent.UPDATE_URL. The methods share only the static endpoint strings and
 * the public executorService, and each call blocks until the server answers.
 */
package com.talletia.rbt.util;

import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.bean.BaseSoapObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DBHelper {
	
	/**
	 * Endpoint for getSendLoginSms. It holds the same value as SMSURL, so changing the SMS service
	 * address means editing both fields.
	 */
	private static String URL = "https://203.0.113.10:8080/scene_webservice/services/SmsManage";

	/**
	 * Namespace of the top-level SoapObject in every request here. The nested event and header
	 * objects are BaseSoapObject instances and are not given it in this class.
	 */
	private final static String NAMESPACE = "http://webservice.support.cms.vendor.example/";

	// sendLoginSms
	public static String getSendLoginSms(String number) {
		// Sends sendLoginSms for the number and returns the reply's returnCode text, or null when
		// the call throws or the response is null. The field is spelled Usernumber here but
		// usernumber in getSMSMessage, and each spelling must be kept as written.
		String returnCode =null;
		org.ksoap2.serialization.SoapObject result = null;
		String METHORD_NAME = "sendLoginSms";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		
		// Header object that every request in this class nests under inaccessInfo, always with the
		// same channelID value.
		SoapObject Info = new BaseSoapObject();
		Info.addProperty("channelID", "0010001");// 渠道ID
		SoapObject infoInform =new BaseSoapObject();
		infoInform.addProperty("inaccessInfo", Info);
		infoInform.addProperty("Usernumber", number);
		
		
		
		//类名，属性名
		rpc.addProperty("SendLoginSmsEvt",infoInform);
		
		//创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		// The request becomes the envelope body. setOutputSoapObject assigns the same object, so
		// the two lines leave a single body.
		envelop.bodyOut = rpc;
		envelop.setOutputSoapObject(rpc);
		HttpTransportSE ht = new HttpTransportSE(URL);
		// With debug on, HttpTransportSE keeps the raw request and response text in requestDump
		// and responseDump for inspection.
		ht.debug = true;
		//使用call方法调用WebService方法
		try {
			// A null SOAPAction is sent, so the operation is identified only by the body element
			// name set above.
			ht.call(null, envelop);
			// getResponse yields the first body child. The cast expects a complex reply object,
			// and a ClassCastException is not among the caught exceptions.
			result=(org.ksoap2.serialization.SoapObject)envelop.getResponse();
			System.out.println("------------dsd-- result-------" + result);
			if (result!=null) {
				// getProperty looks the field up by name, and toString turns the SOAP value into
				// the plain string the method returns.
				returnCode=result.getProperty("returnCode").toString();
				System.out.println(returnCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		
		return returnCode;
	}
	
	
	
	/**
	 * Endpoint for getUserBundling and getSuggestionFeedback. It holds the same value as XINGURL.
	 */
	private static String UserURL = "https://203.0.113.10:8080/scene_webservice/services/SceneUserManage";
	
	// 用户绑定手机号 
	public static String getUserBundling(String number,String yanzhengma) {
		// Sends userBinding for the number, with the caller's code yanzhengma as random_Key and
		// fixed bindType and agentID of "1". Returns the returnCode text, or null after a caught
		// failure or an empty response.
		String returnCode =null;
		org.ksoap2.serialization.SoapObject result = null;
		String METHORD_NAME = "userBinding";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		
		SoapObject Info = new BaseSoapObject();
		Info.addProperty("channelID", "0010001");// 渠道ID
		
		SoapObject infoInform =new BaseSoapObject();
		infoInform.addProperty("inaccessInfo", Info);
		infoInform.addProperty("callNumber", number);
		infoInform.addProperty("bindType", "1");// 绑定类型
		infoInform.addProperty("agentID", "1");
		infoInform.addProperty("random_Key", yanzhengma);
		
		
		//类名，属性名
		rpc.addProperty("UserBindingEvt",infoInform);
		
		//创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelop.bodyOut = rpc;
		envelop.setOutputSoapObject(rpc);
		HttpTransportSE ht = new HttpTransportSE(UserURL);
		ht.debug = true;
		//使用call方法调用WebService方法
		try {
			ht.call(null, envelop);
			result=(org.ksoap2.serialization.SoapObject)envelop.getResponse();
			System.out.println("------------dsd-- result-------" + result);
			if (result!=null) {
				returnCode=result.getProperty("returnCode").toString();
				System.out.println(returnCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		
		return returnCode;
	}
	
	
	
	// 建议反馈
	public static String getSuggestionFeedback(String contact,String suggestion) {
		// Sends suggestionFeedback with the contact and suggestion texts to the same endpoint as
		// userBinding. Returns returnCode or null as the other calls do, but prints only the whole
		// result.
		String returnCode =null;
		org.ksoap2.serialization.SoapObject result = null;
		String METHORD_NAME = "suggestionFeedback";
		SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);
		
		SoapObject Info = new BaseSoapObject();
		Info.addProperty("channelID", "0010001");// 渠道ID
		
		SoapObject infoInform =new BaseSoapObject();
		infoInform.addProperty("inaccessInfo", Info);
		infoInform.addProperty("contact", contact);
		infoInform.addProperty("suggestion", suggestion);
		
		//类名，属性名
		rpc.addProperty("SuggestionFeedbackEvt",infoInform);
		
		//创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelop.bodyOut = rpc;
		envelop.setOutputSoapObject(rpc);
		HttpTransportSE ht = new HttpTransportSE(UserURL);
		ht.debug = true;
		//使用call方法调用WebService方法
		try {
			ht.call(null, envelop);
			result=(org.ksoap2.serialization.SoapObject)envelop.getResponse();
			System.out.println("------------dsd-- result-------" + result);
			if (result!=null) {
				returnCode=result.getProperty("returnCode").toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		
		return returnCode;
	}
	
	
	

    // 关于我们
    public static org.json.JSONObject aboutus(){
    	// Reads the whole response body from SharedContent.UPDATE_URL, decodes it as UTF-8 and
    	// parses it as one JSON object. Returns null when the URL, the read or the parse fails.
    	org.json.JSONObject jsonObject = null;
    	URL aURL;
    	InputStream is = null;
		try {
			aURL = new URL(SharedContent.UPDATE_URL);
			URLConnection con = aURL.openConnection();
			is = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// The buffer starts at 1024 bytes and grows as bytes are appended, so longer bodies
			// are kept whole. The buffered stream keeps the byte-at-a-time reads from hitting the
			// connection for each byte.
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);

			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// Decoding only after the whole body is collected keeps multi-byte UTF-8 characters
			// from being split between reads.
			String txt = new String(baf.toByteArray(), "utf-8");// 这个编码不能写错
			jsonObject  = new org.json.JSONObject(txt);
			// jsonObject is already set at this point. So a reply without a non-empty Latest array
			// still returns the parsed object, and the JSONException from this line is only
			// printed.
			String apk_name = jsonObject.getJSONArray("Latest").getString(0);
			System.out.println(jsonObject + "--------------------");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether the read ended or failed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return jsonObject;
      
    }

    /**
     * 日志
     */
    private static final String tag ="DBHelper";
    /**
     * Endpoint for getSMSMessage.
     */
    private static String SMSURL = "https://203.0.113.10:8080/scene_webservice/services/SmsManage";
    /**
     * Endpoint for getSceneUserOpen.
     */
    private static String XINGURL = "https://203.0.113.10:8080/scene_webservice/services/SceneUserManage";
    /**
     * Endpoint shared by getsceneUserValidate and getcrbtUserValidate.
     */
    private static String RURL = "https://203.0.113.10:8080/scene_webservice/services/CrbtUserManage";

    /**
     * Public fixed pool of five threads. Tasks submitted while all five are busy wait in its
     * unbounded queue.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Sends sceneUserValidate with a body identical to getcrbtUserValidate's: a
     * CrbtUserValidateEvt with callNumber and accountType "1", posted to RURL. Only the operation
     * name differs. Returns the returnCode text, or null when the call threw.
     */
    public static java.lang.String getsceneUserValidate(String phoneNumber) { //sceneUserValidate

        String METHORD_NAME = "sceneUserValidate";
        org.ksoap2.serialization.SoapObject result = null;
        //创建SoapObject对象
        SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);

        SoapObject objHead = new BaseSoapObject();
        objHead.addProperty("channelID", "0010001");

        SoapObject obj = new BaseSoapObject();
        obj.addProperty("inaccessInfo", objHead);
        obj.addProperty("callNumber", phoneNumber);
        obj.addProperty("accountType", "1");
        //类名，属性名
        rpc.addProperty("CrbtUserValidateEvt", obj);

        //创建SoapSerializationEnvelope对象，同时指定soap版本号
        SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
                SoapSerializationEnvelope.VER11);
        envelop.bodyOut = rpc;
        envelop.setOutputSoapObject(rpc);
        HttpTransportSE ht = new HttpTransportSE(RURL);
        ht.debug = true;
        //使用call方法调用WebService方法
        try {
            ht.call(null, envelop);
            result = (org.ksoap2.serialization.SoapObject) envelop.getResponse();
            // Logged through UtilLog.e, which prints nothing while UtilLog.isLog is false.
            UtilLog.e(tag,result.toString());
            // The property count is only printed; the returned value is looked up by name below.
            int pc = result.getPropertyCount();
            System.out.println("----dsd-- result.getPropertyCount()--" + pc);


        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // result stays null when call or getResponse threw, so this check turns each caught
        // failure into a null return.
        if (result == null) {
            return null;
        }
        return result.getProperty("returnCode").toString();
    }

    /**
     * Sends crbtUserValidate for the number with accountType "1" to RURL. Returns the returnCode
     * text, or null after a caught failure.
     */
    public static java.lang.String getcrbtUserValidate(String phoneNumber) {// crbtUserValidate

        String METHORD_NAME = "crbtUserValidate";
        org.ksoap2.serialization.SoapObject result = null;
        //创建SoapObject对象
        SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);

        SoapObject objHead = new BaseSoapObject();
        objHead.addProperty("channelID", "0010001");

        SoapObject obj = new BaseSoapObject();
        obj.addProperty("inaccessInfo", objHead);
        obj.addProperty("callNumber", phoneNumber);
        obj.addProperty("accountType", "1");
        //类名，属性名
        rpc.addProperty("CrbtUserValidateEvt", obj);
        //创建SoapSerializationEnvelope对象，同时指定soap版本号
        SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
                SoapSerializationEnvelope.VER11);
        envelop.bodyOut = rpc;
        envelop.setOutputSoapObject(rpc);
        HttpTransportSE ht = new HttpTransportSE(RURL);
        ht.debug = true;
        //使用call方法调用WebService方法
        try {
            ht.call(null, envelop);
            result = (org.ksoap2.serialization.SoapObject) envelop.getResponse();
            UtilLog.e(tag,result.toString());
            int pc = result.getPropertyCount();
            System.out.println("----dsd-- result.getPropertyCount()--" + pc);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return null;
        }
        return result.getProperty("returnCode").toString();
    }

    /**
     * Sends sceneUserOpen, taking the code first and the number second, the reverse of
     * getUserBundling's order. Adds usertype "2" to the validation fields and posts to XINGURL,
     * returning returnCode or null.
     */
    public static java.lang.String getSceneUserOpen(String random,String number) { //sceneUserOpen
        String METHORD_NAME = "sceneUserOpen";
        org.ksoap2.serialization.SoapObject result = null;
        //创建SoapObject对象
        SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);

        SoapObject objHead = new BaseSoapObject();
        objHead.addProperty("channelID", "0010001");

        SoapObject obj = new BaseSoapObject();
        obj.addProperty("inaccessInfo", objHead);
        obj.addProperty("callNumber", number);
        obj.addProperty("accountType", "1");
        obj.addProperty("usertype", "2");
        obj.addProperty("random_Key", random);
        //类名，属性名
        rpc.addProperty("SceneUserOpenEvt", obj);

        //创建SoapSerializationEnvelope对象，同时指定soap版本号
        SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
                SoapSerializationEnvelope.VER11);
        envelop.bodyOut = rpc;
        envelop.setOutputSoapObject(rpc);
        HttpTransportSE ht = new HttpTransportSE(XINGURL);
        ht.debug = true;
        //使用call方法调用WebService方法
        try {
            ht.call(null, envelop);
            result = (org.ksoap2.serialization.SoapObject) envelop.getResponse();
            UtilLog.e(tag,result.toString());
            int pc = result.getPropertyCount();
            System.out.println("----dsd-- result.getPropertyCount()--" + pc);


        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        if (result == null) {
            return null;
        }
        return result.getProperty("returnCode").toString();
    }

    /**
     * Sends sendRandom for the number to SMSURL. Unlike the other calls, it gathers every reply
     * property before picking one.
     */
    public static String getSMSMessage(String number) {
        String METHORD_NAME = "sendRandom";
        org.ksoap2.serialization.SoapObject result = null;
        List<String> infoList =new ArrayList<String>();
        SoapObject rpc = new SoapObject(NAMESPACE, METHORD_NAME);

        SoapObject Info = new BaseSoapObject();
        Info.addProperty("channelID", "0010001");// 渠道ID

        SoapObject infoInform =new BaseSoapObject();
        infoInform.addProperty("inaccessInfo", Info);
        infoInform.addProperty("usernumber", number);

        //类名，属性名
        rpc.addProperty("SendRandomEvt",infoInform);

        //创建SoapSerializationEnvelope对象，同时指定soap版本号
        SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelop.bodyOut = rpc;
        envelop.setOutputSoapObject(rpc);
        HttpTransportSE ht = new HttpTransportSE(SMSURL);
        ht.debug = true;
        //使用call方法调用WebService方法
        try {
            ht.call(null, envelop);
            result=(org.ksoap2.serialization.SoapObject)envelop.getResponse();
            UtilLog.e(tag,result.toString());
            int pc = result.getPropertyCount();
            System.out.println("----dsd-- result.getPropertyCount()--"+pc);
            // Collects each property's text in reply order. For example, a reply with three
            // properties gives a three-item list, and only index 0 is returned below.
            for(int i=0;i<pc;i++){
                infoList.add(result.getProperty(i).toString());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // The reply's returnCode, its first value, as the other calls here return; "" when no reply came.
        return infoList.isEmpty() ? "" : infoList.get(0);
    }
}
