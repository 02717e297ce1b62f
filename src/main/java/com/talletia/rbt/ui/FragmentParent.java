/*
 * Base fragment that tracks whether it is running and sends network replies from its p_h handler
 * to a hook for each outcome. It also offers helpers for toasts, the soft keyboard, fragment
 * navigation inside main_frmlayout, and two kinds of loading dialog. The lifecycle callbacks flip
 * isStop, and on create and on resume they register the fragment as RBTApp's currentFragment.
 * While isStop is true, replies are discarded and both loading dialogs are closed, so a stopped
 * page neither updates nor leaves a spinner on screen. The dialogs are built on RBTApp's
 * currentActivity, not on this fragment's own activity.
 */
package com.talletia.rbt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.rbt.fusion.CustomProgressDialog;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.ui.fragment.MainFragment;
import com.talletia.rbt.util.ProgressDialogUtil;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

@SuppressLint("HandlerLeak")
public class FragmentParent extends Fragment {
	private Context context;
	private Toast toast = null;

	/**
	 * Static, so this one receiver reference is shared by every instance of every subclass.
	 */
	public static MainFragment.MyBroadCast receiver = null;

	public ProgressBar pbar = null;

	public ProgressDialogUtil pbarU = null;
	
	public int mute;

	private CustomProgressDialog progressDialog = null;

	/**
	 * True from onStop or onDestroy until the next onStart, onResume or onCreate. p_h reads it to
	 * drop replies.
	 */
	private boolean isStop = false;

	/**
	 * info must not be null. The literal compared here is blanked and skipped, so that message
	 * never appears; showTextToastUnfiltered is the way to show it. Both methods share the toast
	 * field, so the long duration set when the toast is first created applies to both.
	 */
	public void showTextToast(Context context, String info) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_frame, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_toast);
		if (info.equals("用户不存在")) {
			info = "";
		}

		if (!"".equals(info)) {
			if (toast == null) {
				toast = new Toast(context);
				tv.setText(info);
				toast.setDuration(Toast.LENGTH_LONG);
			} else {
				tv.setText(info);
			}
			toast.setView(view);
			toast.show();

		}
	}

	public void showTextToastUnfiltered(Context context, String info) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_frame, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_toast);
		if (!"".equals(info)) {
			if (toast == null) {
				toast = new Toast(context);
				tv.setText(info);
				toast.setDuration(Toast.LENGTH_LONG);
			} else {
				tv.setText(info);
			}
			toast.setView(view);
			toast.show();

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLog.e("FragmentParent", "FragmentParentOnCreate");		
		// The last fragment to be created or resumed becomes currentFragment.
		RBTApp.getInstance().currentFragment = null;
		RBTApp.getInstance().currentFragment = this;
		isStop = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
		RBTApp.getInstance().currentFragment = null;
		RBTApp.getInstance().currentFragment = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
		UtilLog.e("ondestory_fragment",  "ondestory_fragment");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isStop = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		isStop = false;
	}
	
	// 发送请求后接收返回数据
		protected Handler p_h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both stop calls post delayed closes, so a dialog left open by a request that was
				// cut short still goes away.
				if(isStop){//如果当前key run退出，直接终止页面发出的请求
					stopPbarU();
					stopPbarU2();
					return;
				}
				try {
					switch (msg.what) {
					case FusionCode.NETWORK_SUCESSED:
						reqXmlSucessed(msg);
						break;
					case FusionCode.NETWORK_OTHER_SUC:
						reqXmlOtherResult(msg);
						break;
					case FusionCode.NETWORK_ERROR:
					case FusionCode.NETWORK_TIMEOUT:
					case FusionCode.NETWORK_BUSY:
					case FusionCode.PARSER_ERROR:
						reqError(msg);
						break;
					default:
						reqOther(msg);
						break;
					}
				} catch (Exception e) {
					UtilLog.e("UiParent", "Exception: " + e.getMessage());
				}
			}
		};

		protected void reqXmlSucessed(Message msg) {

		}

		protected void reqXmlOtherResult(Message msg) {
		}

		protected void reqOther(Message msg) {

		}

		protected void reqError(Message msg) {
			error(msg);
		}

		/**
		 * Unlike the receiver and observer bases, this shows the long custom toast through
		 * showTextToast.
		 */
		public void error(Message msg) {
			showTextToast(SharedContent.context, Util.getResouceStr(R.string.NET_EXCEPTION));
		}

		/**
		 * The transaction and its back-stack entry are both tagged with the class's simple name,
		 * which popFragment uses to pop back to it. commitAllowingStateLoss lets this run after
		 * state has been saved, but the change is lost if that state is later restored.
		 */
		public void showFragment(Fragment newFragment) {
			if (newFragment != null) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.main_frmlayout, newFragment, newFragment.getClass().getSimpleName());
				ft.addToBackStack(newFragment.getClass().getSimpleName());
				ft.commitAllowingStateLoss();
			}
		}
		
		public void initMute(int mute){
			System.out.println("111111");
			UtilLog.e("initmute_main", mute+"   1");
		}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
     * 隐藏软键盘
     * 
     * @param context
     */
    public static final void hideInput(Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // context must be an Activity with a focused view. Otherwise the cast or the
            // getCurrentFocus result fails, the exception is swallowed, and nothing happens.
            inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }
    
    /**
     * 显示软键盘
     * 
     * @param editText
     */
    public static final void showInput(Context context, EditText editText) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags of 0 ask for an explicit show. Any failure is swallowed.
            inputManager.showSoftInput(editText, 0);
        } catch (Exception  e) {
        }
    }
    
	public void popFragment( Fragment popFragment){
		// Pops by the class's simple name with POP_BACK_STACK_INCLUSIVE, so the matching entry
		// added by showFragment and everything above it are removed.
		if(popFragment != null)
			getFragmentManager().popBackStack(popFragment.getClass().getSimpleName(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * 主 fragment 跳转其他fragment
	 * @param newFragment
	 * @param tag
	 */
	public void skiptoFragment(Fragment newFragment,String tag){
		if (newFragment != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.main_frmlayout, newFragment, tag);
			ft.addToBackStack(tag);
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * 返回到指定的fragment
	 * @param tag
	 * @param INCLUSIVE 是否包含刚才弹出的fragment
	 */
	public void popfromFragment(String tag, boolean INCLUSIVE){
		try {
			// With INCLUSIVE false the entry named tag stays on top; with true it is popped as
			// well. Any exception is swallowed.
			getFragmentManager().popBackStack(tag,INCLUSIVE?FragmentManager.POP_BACK_STACK_INCLUSIVE:0);
		} catch (Exception e) {}
	}

	
	/**
	 * The dialog is created only once and then reused, and each call shows it again.
	 */
	protected void startPbarU() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(RBTApp.getInstance().currentActivity,true);
			progressDialog.setMessage("正在加载中...");
		}		
		progressDialog.show();
	}

	protected void stopPbarU() {
		if (progressDialog != null) {
			// Dismissal is delayed by 1200 ms. The dialog is let go at once, so a startPbarU in
			// that time shows a new dialog, which this runnable leaves alone.
			final CustomProgressDialog dialog = progressDialog;
			progressDialog = null;
			new android.os.Handler().postDelayed(
					new Runnable() {
					public void run() {						
						dialog.dismiss();
					}
			}, 1200);
		}
	}
	
	protected void startPbarU2() {
		if (pbarU == null) {			
			// Only one ProgressDialogUtil exists at a time, so a second call while one is open
			// does nothing. The dialog is also given p_h.
			pbarU = new ProgressDialogUtil(RBTApp.getInstance().currentActivity, null, Util.getResouceStr(R.string.onload), true, p_h);
			pbarU.showProgress();
		}
	}
	protected void stopPbarU2() {
		if (pbarU != null) {
			// Unlike stopPbarU, this leaves the field set until the runnable runs. A startPbarU2
			// within that second is therefore ignored, and the pending close shuts that same
			// dialog. The null check inside covers a case where an earlier stop has already
			// cleared the field.
			new android.os.Handler().postDelayed(
					new Runnable() {
					public void run() {						
						if (pbarU != null) {
							pbarU.closeProgress();
							pbarU = null;
						}
					}
			}, 1000);
		}
	}

}
