/*
 * Confirms the purchase of a scene ring tone for a number handed over by the previous screen. The
 * user requests an SMS code, enters it, and the purchase is sent with that code. The number is
 * shown read-only, together with price and validity tips from RBTApp's sceneToneInfo, or a
 * buy-ring tip when SharedContent.BUYRING_FLAG is set. That flag also decides which ring id is
 * bought and what follows the reply. Outside flag mode, a successful purchase stores the number
 * globally and marks it as bound in the local database, then sends an opening request if isRBT is
 * false.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.fusion.TimeCount;
import com.talletia.rbt.logic.action.BuySceneTone;
import com.talletia.rbt.logic.action.SceneUserOpen;
import com.talletia.rbt.logic.action.SendRandom;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

/**
 * OrdersceneFragment
 * 
 */
@SuppressLint("ValidFragment")
public class OrdersceneFragment extends FragmentParent {

	public static final String TAG = "OrdersceneFragment";
	private EditText num_edittext;
	private EditText validate_edittext;
	private Button orderscene_finish;

	private TextView getcode;
	private TextView tipPrice;
	private TextView tipDate;
	private TextView tipBuyRing;

	private LinearLayout back;


	/**
	 * Bound to the get-code view; created on each code request but started only when the SMS
	 * request succeeds, so the countdown begins once the server accepts it.
	 */
	private TimeCount time;
	/**
	 * Set after a code is requested for a non-empty number; the finish button sends nothing until
	 * then.
	 */
	private boolean isPressed = false;
	private Context context;
	private ImageButton ibtn_user;

	/**
	 * Number the purchase is made for; saved under "temp" so it survives re-creation of the
	 * fragment.
	 */
	private String orderNumber;
	private DBManager dbManager;

	public OrdersceneFragment(Context context, String num) {

		this.context = context;

		orderNumber = num;

	}

	/**
	 * The system re-creates the fragment with this one; its context is then the activity, and the
	 * number comes back from the saved state.
	 */
	public OrdersceneFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("temp", orderNumber);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null context means the no-argument constructor ran during re-creation, so the context
		// comes from the activity and the number from the saved bundle.
		if (context == null) {
			context = getActivity();
			orderNumber = savedInstanceState.getString("temp");
		}
		dbManager = DBManager.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.activity_orderscene,
				container, false);

		initWidget(rootview);

		setClickListener();

		return rootview;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MainScreen");
		MobclickAgent.onResume(context);
		super.onResume();
	}

	private void initWidget(View rootview) {

		getcode = (TextView) rootview.findViewById(R.id.orderscene_getcode);
		num_edittext = (EditText) rootview.findViewById(R.id.orderscene_num);
		tipPrice = (TextView) rootview.findViewById(R.id.tip_tv);
		tipDate = (TextView) rootview.findViewById(R.id.tip_date);
		tipBuyRing = (TextView) rootview.findViewById(R.id.tip_buyring);

		// In flag mode only the buy-ring text is shown; otherwise each tip is filled only when its
		// sceneToneInfo fields are non-null.
		if (SharedContent.BUYRING_FLAG) {
			tipBuyRing.setText(getActivity().getResources().getString(R.string.buyring));
			tipBuyRing.setVisibility(View.VISIBLE);
		} else if (RBTApp.getInstance().sceneToneInfo != null) {
			if (RBTApp.getInstance().sceneToneInfo.getSceneToneName() != null
					&& RBTApp.getInstance().sceneToneInfo.getScenePrice() != null) {
				// With name A and price 2 this shows (说明：订购"A"价格2元).
				tipPrice.setText("(说明：订购\""
						+ RBTApp.getInstance().sceneToneInfo.getSceneToneName()
						+ "\"价格"
						+ RBTApp.getInstance().sceneToneInfo.getScenePrice()
						+ "元)");
			}
			if (RBTApp.getInstance().sceneToneInfo.getSceneToneValidDate() != null) {
				// If Util.getDate throws, the failure is logged and the date tip keeps its layout
				// text.
				try {
					tipDate.setText("有效期至"
							+ Util.getDate(RBTApp.getInstance().sceneToneInfo
									.getSceneToneValidDate()));
				} catch (Exception e) {
					UtilLog.e("getDate", e.getMessage());

				}

			}

		}
		num_edittext.setText(orderNumber);
		// The user cannot edit the number, so the code request and the purchase use the number
		// passed in or restored.
		num_edittext.setEnabled(false);
		orderscene_finish = (Button) rootview
				.findViewById(R.id.orderscene_finish);
		back = (LinearLayout) rootview.findViewById(R.id.orderscene_back);
		validate_edittext = (EditText) rootview
				.findViewById(R.id.orderscene_validate);

		// Requires context to be a MainActivity; the cast throws for any other context.
		ibtn_user = (ImageButton) (((MainActivity) context))
				.findViewById(R.id.ibtn_user);
	}

	private void setClickListener() {
		Click click = new Click();
		getcode.setOnClickListener(click);
		orderscene_finish.setOnClickListener(click);
		back.setOnClickListener(click);
	}

	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.orderscene_back:
				hideInput(context);
				popfromFragment("OrdersceneFragment", true);
				// Clearing the flag on back means the next opening of this screen shows price tips
				// again.
				SharedContent.BUYRING_FLAG = false;
				break;

			case R.id.orderscene_getcode:
				// 移动验证码可以输入
				validate_edittext.setFocusable(true);
				validate_edittext.setFocusableInTouchMode(true);
				validate_edittext.requestFocus();

				// 判断是否有号码
				String number = num_edittext
						.getText().toString();
				UtilLog.e("======send=number=======", number + "");
				// An empty number only shows a toast; isPressed is left unchanged and no timer is
				// created.
				if(!"".equals(number)){
					SendRandom random=new SendRandom(p_h);
					random.getsendRandom(num_edittext.getText().toString());
					
					validate_edittext.setFocusable(true);
					validate_edittext.setFocusableInTouchMode(true);
					validate_edittext.requestFocus();

					// Marks a code as requested and makes the code field unclickable until a
					// failed SMS reply turns clicking back on.
					isPressed = true;
					// 不可点击
					validate_edittext.setClickable(false);
					// 定时器120秒，发送验证码成功后启动
					time = new TimeCount(120000, 1000, getcode);
				}else {
					showTextToast(RBTApp.getInstance().currentActivity, "请输入号码!");
				}
				

				break;

			case R.id.orderscene_finish:
				hideInput(context);
				if (!isPressed) {
					showTextToast(context, getResources().getString(R.string.validatenum));
				} else {
					// 判断验证码是否为6位
					if (validate_edittext.getText().toString().length() == 6) {
						if (validate_edittext.getText().toString().length() <= 6) {

								// Only a six-character code reaches here. In flag mode the fixed
								// id "000000" is bought with no progress bar; otherwise RBTApp's
								// ringId is bought and the bar is started, and the reply handlers
								// stop it.
								if (SharedContent.BUYRING_FLAG) {
									BuySceneTone buyTone = new BuySceneTone(p_h);
									buyTone.buySceneTone(SharedContent.ACCOUNT_PHONENUMBER, num_edittext
											.getText().toString(), "000000",
											validate_edittext.getText()
													.toString(), "0", "1");
								} else {
									startPbarU();
									BuySceneTone buyTone = new BuySceneTone(p_h);
									buyTone.buySceneTone(SharedContent.ACCOUNT_PHONENUMBER, num_edittext
											.getText().toString(),
											RBTApp.getInstance().ringId,
											validate_edittext.getText()
													.toString(), "0", "1");
								}
						}
					} else {
						showTextToast(context,
								getResources().getString(R.string.validatenum));
					}

				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void reqXmlSucessed(Message msg) {
		switch (msg.arg1) {
	    	case FusionCode.REQUEST_SCENEUSEROPEN:// 指定场景变更
	    		
	    		// 变更成功
	    		SharedContent.days = "7";
	    		// A successful opening request sets these shared values and isRBT, so later
	    		// purchases skip the opening request.
	    		SharedContent.open_close_status = "3";
	    		RBTApp.getInstance().isRBT=true;
				
				break;
		case FusionCode.REQUEST_SENDRANDOM:

			// Starts the countdown created in the click handler.
			time.start();// 等待用户输入验证码
			break;

		case FusionCode.REQUEST_BUYSCENETONE:

			// 订购个性化彩铃
			stopPbarU();
			// In flag mode the flag is cleared and only this screen is popped, skipping every
			// storage step below.
			if (SharedContent.BUYRING_FLAG) {
				SharedContent.BUYRING_FLAG = false;
				popfromFragment("OrdersceneFragment", true);
				break;
			}
			showTextToast(RBTApp.getInstance().currentActivity, "订购成功,"
					+ "请点击使用按钮使用该铃音");
			// The bought-for number is published to both globals before the database writes.
			RBTApp.getInstance().number = num_edittext.getText().toString();
			SharedContent.phoneNumber = num_edittext.getText().toString();
			if (RBTApp.getInstance().sceneToneInfo != null) {
				DBHepler.getInstance().insertOne(
						RBTApp.getInstance().sceneToneInfo, RBTApp.getInstance().number);
			}
			// Existing rows get isbunding "1"; otherwise a new row with the number and "1" is
			// added, and only on that insert path DeleteExtras runs afterwards.
			if (dbManager.CheckPhoneNumberExists(num_edittext
					.getText().toString())) {
				ContentValues cv = new ContentValues();
				cv.put("isbunding", "1");
				dbManager.UpdateBean(cv, num_edittext.getText()
						.toString());

			} else {
				ContentValues cv = new ContentValues();
				cv.put("phonenumber", num_edittext.getText().toString());
				cv.put("isbunding", "1");
				dbManager.Addbean(cv);
				dbManager.DeleteExtras();
			}
			// The opening request is sent only while isRBT is false, with an empty first argument
			// and type "2".
			if (!RBTApp.getInstance().isRBT) {
				//订购个性化彩铃成功后 标识彩铃开通请求
				SceneUserOpen open = new SceneUserOpen(p_h);
				open.getSceneUserOpen("", SharedContent.ACCOUNT_PHONENUMBER, num_edittext.getText()
						.toString(), "2");
			}
			// Pops back to BuyFragment rather than removing just this screen.
			popfromFragment("BuyFragment", false);

			break;
		default:
			break;
		}
		// The parent hook runs after local handling.
		super.reqXmlSucessed(msg);
	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		
		switch (msg.arg1) {

		case FusionCode.REQUEST_BUYSCENETONE:// 订购个性化铃音

			stopPbarU();
			EntryP entryp = (EntryP) msg.obj;
			// In flag mode a non-success purchase reply only shows its description.
			if (SharedContent.BUYRING_FLAG) {
				showTextToastUnfiltered(context, entryp.getDescription());
				break;
			}
			// "100002" shows the description and returns to BuyFragment. "400033" is handled like
			// success: same toast, globals, bound-row update and tone insert, but no opening
			// request. Any other code only shows a toast.
			if("100002".equals(entryp.getResult())){
				showTextToastUnfiltered(context, entryp.getDescription());
				popfromFragment("BuyFragment", false);
			}else if ("400033".equals(entryp.getResult())) {
				showTextToastUnfiltered(context, "订购成功,"
						+ "请点击使用按钮使用该铃音");	
				SharedContent.phoneNumber=num_edittext.getText().toString();
				RBTApp.getInstance().number=num_edittext.getText().toString();
				System.out.println("----RBTApp.getInstance().number-----"+RBTApp.getInstance().number+"--num_edittext.getText().toString()-"+num_edittext.getText().toString());
				if (dbManager.CheckPhoneNumberExists(num_edittext
						.getText().toString())) {
					ContentValues cv = new ContentValues();
					cv.put("isbunding", "1");
					dbManager.UpdateBean(cv, num_edittext.getText()
							.toString());

				} else {
					ContentValues cv = new ContentValues();
					cv.put("phonenumber", num_edittext.getText().toString());
					cv.put("isbunding", "1");
					dbManager.Addbean(cv);
					dbManager.DeleteExtras();
				}
				if (RBTApp.getInstance().sceneToneInfo != null) {
					DBHepler.getInstance().insertOne(
							RBTApp.getInstance().sceneToneInfo, RBTApp.getInstance().number);
				}
				popfromFragment("BuyFragment", false);
			} else {
				showTextToastUnfiltered(context, entryp.getDescription());
			}
			
			break;
			
		case FusionCode.REQUEST_SENDRANDOM:

			EntryP entrysms = (EntryP) msg.obj;
			// A failed SMS request makes the code field clickable again; isPressed stays true, so
			// finish can still be tried, and the countdown is not started.
			validate_edittext.setClickable(true);
			showTextToastUnfiltered(context, entrysms.getDescription());

			break;

		default:
			break;

		}
		super.reqXmlOtherResult(msg);

	}
	
	@Override
	protected void reqError(Message msg) {
		// Errors stop the progress bar for any request; only SMS errors also restore the code
		// field and show the description from msg.obj.
		super.reqError(msg);
		stopPbarU();
		switch (msg.arg1) {
		// 短信
		case FusionCode.REQUEST_SENDRANDOM:

			EntryP entrysms = (EntryP) msg.obj;
			validate_edittext.setClickable(true);
			showTextToastUnfiltered(context, entrysms.getDescription());

			break;

		default:
			break;
		}
	}

}
