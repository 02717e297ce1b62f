/*
 * Shows a confirmation screen whose text comes from the "key" extra, and on confirm runs the
 * ordering checks for the number held in RBTApp. With a number it chains two requests through the
 * inherited handler: a successful CrtUserValidate reply starts SceneUserValidate, and that reply
 * picks which fragment opens. Without a number it goes straight to OrderFragment. Each fragment is
 * placed into MainActivity's container by casting SharedContent.context, so that context must be
 * the MainActivity. The "temp" extra is forwarded to several of these fragments as their "key"
 * argument.
 */
package com.talletia.rbt.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.CrtUserValidate;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.ui.fragment.OpenringsceneFragment;
import com.talletia.rbt.ui.fragment.OpensceneFragment;
import com.talletia.rbt.ui.fragment.OrderFragment;
import com.talletia.rbt.ui.fragment.OrdersceneFragment;

public class OrderDialogActivity extends UiParent {
	private TextView tv;
	private TextView sure;
	private TextView cancle;
	private String temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_orderdialog);
		Bundle bundle = getIntent().getExtras();
		// getExtras() returns null when the intent carries no extras, so the caller has to supply
		// them or this line throws.
		temp=bundle.getString("temp");
		tv = (TextView)findViewById(R.id.orderdialog_tv);
		tv.setText(bundle.getString("key"));
		sure = (TextView)findViewById(R.id.orderdialog_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedContent.getSharedPreferences(getApplicationContext());
				// An empty number leads straight to OrderFragment; any other value starts
				// validation, whose reply arrives in reqXmlSucessed or reqXmlOtherResult.
				if(!"".equals(RBTApp.getInstance().number)){
					CrtUserValidate crtUserValidate=new CrtUserValidate(p_h);
					crtUserValidate.getcrbtUserValidate(SharedContent.ACCOUNT_PHONENUMBER,RBTApp.getInstance().number);
				}else{
					OrderFragment orderFragment=new OrderFragment(SharedContent.context);
					Bundle bundle=new Bundle();
					bundle.putString("key",temp);
					orderFragment.setArguments(bundle);
					// The transaction runs on MainActivity's fragment manager and is committed
					// before finish(), so the new fragment is shown once this screen closes.
					FragmentTransaction trans = ((MainActivity) SharedContent.context).getFragmentManager()
							.beginTransaction();
					trans.replace(R.id.main_frmlayout, orderFragment, "OrderFragment");
					trans.addToBackStack("OrderFragment");
					trans.commitAllowingStateLoss();
					finish();
				}

			}
		});
		cancle =  (TextView) findViewById(R.id.orderdialog_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {	
			// User type "2" with status "0" opens OpenringsceneFragment with "8" as its third
			// argument; every other combination opens OrdersceneFragment. Both carry temp as
			// "key".
			case FusionCode.REQUEST_SCENEUSERVALIDATE:
				EntrySceneUserValidate validate=(EntrySceneUserValidate) msg.obj;
				finish();
				if("2".equals(validate.getUserType()) && "0".equals(validate.getStatus())){
					OpenringsceneFragment openringsceneFragment = new OpenringsceneFragment(SharedContent.context,
							RBTApp.getInstance().number,"8");
					Bundle openBundle=new Bundle();
					openBundle.putString("key",temp);
					openringsceneFragment.setArguments(openBundle);
					FragmentTransaction openTrans = ((MainActivity) SharedContent.context).getFragmentManager()
							.beginTransaction();
					openTrans.replace(R.id.main_frmlayout, openringsceneFragment, "OpenringsceneFragment");
					openTrans.addToBackStack("OpenringsceneFragment");
					openTrans.commitAllowingStateLoss();
				}else{
					OrdersceneFragment ordersceneFragment=new OrdersceneFragment(SharedContent.context,RBTApp.getInstance().number);
					Bundle bundle=new Bundle();
					bundle.putString("key",temp);
					ordersceneFragment.setArguments(bundle);
					FragmentTransaction trans = ((MainActivity) SharedContent.context).getFragmentManager()
							.beginTransaction();
					trans.replace(R.id.main_frmlayout, ordersceneFragment, "OrdersceneFragment");
					trans.addToBackStack("OrdersceneFragment");
					trans.commitAllowingStateLoss();
				}
				break;
			//是否有权限下订单
			case FusionCode.REQUEST_CRTUSERVALIDATE:
				// A successful CrtUserValidate reply starts the second check, whose reply returns
				// here as REQUEST_SCENEUSERVALIDATE.
				SceneUserValidate sceneUserValidate=new SceneUserValidate(p_h);
				sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, RBTApp.getInstance().number);
				break;
			default:
				break;
		}
	}
	@Override
	protected void reqXmlOtherResult(Message msg) {
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {	
			// 是否有权限下订点播
			case FusionCode.REQUEST_SCENEUSERVALIDATE:
				EntrySceneUserValidate entrySceneUserValidate=(EntrySceneUserValidate) msg.obj;
				// Result "400001" clears RBTApp.isRBT and opens OrdersceneFragment with key "1";
				// any other code opens OpenringsceneFragment with "0" and no arguments.
				if(entrySceneUserValidate.getResult().toString().equals("400001")){
					RBTApp.getInstance().isRBT = false;
					finish();
					OrdersceneFragment ordersceneFragment=new OrdersceneFragment(SharedContent.context,RBTApp.getInstance().number);
					Bundle bundle=new Bundle();
					bundle.putString("key","1");
					ordersceneFragment.setArguments(bundle);
					FragmentTransaction trans = ((MainActivity) SharedContent.context).getFragmentManager()
							.beginTransaction();
					trans.replace(R.id.main_frmlayout, ordersceneFragment, "OrdersceneFragment");
					trans.addToBackStack("OrdersceneFragment");
					trans.commitAllowingStateLoss();
				}else{
					finish();
					OpenringsceneFragment openringsceneFragment = new OpenringsceneFragment(SharedContent.context,
							RBTApp.getInstance().number,"0");
					FragmentTransaction trans = ((MainActivity) SharedContent.context).getFragmentManager()
							.beginTransaction();
					trans.replace(R.id.main_frmlayout, openringsceneFragment, "OpenringsceneFragment");
					trans.addToBackStack("OpenringsceneFragment");
					trans.commitAllowingStateLoss();
				}
				break;
			case FusionCode.REQUEST_CRTUSERVALIDATE:
				EntryP entryP=(EntryP) msg.obj;
				finish();
				// Result "301001" or "400003" clears isRBT and opens OpensceneFragment with key
				// "1"; any other code closes this screen and toasts the reply's description.
				if(entryP.getResult().toString().equals("301001")||entryP.getResult().toString().equals("400003")){
					RBTApp.getInstance().isRBT = false;
					OpensceneFragment opensceneFragment=new OpensceneFragment(SharedContent.context,RBTApp.getInstance().number);
					Bundle bundle=new Bundle();
					bundle.putString("key","1");
					opensceneFragment.setArguments(bundle);
					FragmentTransaction trans = ((MainActivity) SharedContent.context).getFragmentManager()
							.beginTransaction();
					trans.replace(R.id.main_frmlayout, opensceneFragment, "OpensceneFragment");
					trans.addToBackStack("OpensceneFragment");
					trans.commitAllowingStateLoss();
				}else{
					finish();
					showTextToast(this, entryP.getDescription());
				}
				break;
			default:
				break;
		}
	}	
	
	@Override
	protected void reqError(Message msg) {
		super.reqError(msg);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key-up and only closes this screen; key-down and all other keys take
		// the default path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
