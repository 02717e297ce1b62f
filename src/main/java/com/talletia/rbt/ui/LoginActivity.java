/*
 * Entry screen that reads device info, shows the activity_rbtmain layout and prepares a
 * LoginAction whose replies come back through the inherited p_h handler. Only replies tagged
 * REQUEST_QRYUSERSCENETONE in arg1 give any feedback: a success toast, a failure toast, or the
 * inherited error handling. Releasing the back key sends the user to the home screen and finishes
 * the activity instead of going back.
 */
package com.talletia.rbt.ui;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.logic.action.LoginAction;
import com.talletia.rbt.logic.entry.EntryLogin;
import com.talletia.rbt.util.Util;

public class LoginActivity extends UiParent{
	private Button mTest;
	private LoginAction loginAction;
	
	@Override
	protected void create() {
		Util.getDeviceInfo(this);
		setContentView(R.layout.activity_rbtmain);
		initWidget();
		initAction();
		setClickListener();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	private void initWidget() {
	}

	/**
	 * The action gets this screen's p_h, so its results arrive in the req* overrides below.
	 */
	private void initAction() {
		//请求参数
		loginAction = new LoginAction(this.p_h);
	}
	
	private void setClickListener() {
		Click click = new Click();
		// activity_rbtmain has no test button, so initWidget finds none to listen to.
		if (mTest != null) {
			mTest.setOnClickListener(click);
		}
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
		}
		
	}
	
	@Override
	protected void reqXmlOtherResult(Message msg) {
		// Other-result replies for any other request code are ignored.
		switch (msg.arg1) {
			case FusionCode.REQUEST_QRYUSERSCENETONE:
				Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
			case FusionCode.REQUEST_QRYUSERSCENETONE:
				// The cast assumes that msg.obj holds an EntryLogin for this request code.
				EntryLogin entry = (EntryLogin) msg.obj;
				
				Toast.makeText(this, "请求成功", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
		}
	}
	
	@Override
	protected void reqError(Message msg) {
		// Errors for other request codes are ignored, so no toast appears for them.
		switch (msg.arg1) {
			case FusionCode.REQUEST_QRYUSERSCENETONE:
				super.reqError(msg);
			break;
		}
	}
	
	/**
	 * 返回Home键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isOnKey = true;
		// Only the release of the back key is consumed, and the method returns true for it. The
		// key press and every other key go to the default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){//松开返回键时回到桌面
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			finish();
		}else{
			isOnKey = super.dispatchKeyEvent(event);
		}
		
		return isOnKey;
	}

}
