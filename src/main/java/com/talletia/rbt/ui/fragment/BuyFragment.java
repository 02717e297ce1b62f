/*
 * Shows the tones offered for one scene, plays a preview of a tone, and starts the buy or use flow
 * for a tone. onCreateView turns the scene name into a code and sends a query through p_h. The
 * replies come back to reqXmlSucessed, reqXmlOtherResult or reqError: a query reply fills the list
 * through initData, and validation replies open an order or open fragment or mark a row in use.
 * Rows write their tone into shared RBTApp fields, and a tap on a buy button points them at that
 * row and may set isbuy, which the validation replies read to pick the buy path or the use path.
 * For previews, a worker thread prepares the shared mediaPlayer, and every end or failure comes
 * back through handler to stopMusic.
 */
package com.talletia.rbt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.fusion.SharedContent;
import com.talletia.rbt.logic.action.CrtUserValidate;
import com.talletia.rbt.logic.action.QrySceneTone;
import com.talletia.rbt.logic.action.SceneUserValidate;
import com.talletia.rbt.logic.bean.SceneToneInfo;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntryQrySceneTone;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.service.db.DBHepler;
import com.talletia.rbt.service.db.DBManager;
import com.talletia.rbt.ui.FragmentParent;
import com.talletia.rbt.ui.MainActivity;
import com.talletia.rbt.ui.R;
import com.talletia.rbt.util.Util;
import com.talletia.rbt.util.UtilLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lint check on fragments with extra constructors is silenced because callers build this one
 * with a context and a scene name.
 */
@SuppressLint("ValidFragment")
public class BuyFragment extends FragmentParent {

	private TextView buyscene_tv;

	private LinearLayout back;

	/**
	 * Created on demand by play on the worker thread, and released and set to null by stopMusic;
	 * null means no player is held.
	 */
	private MediaPlayer mediaPlayer; // 定义播放器

	/**
	 * Set by a listen tap and by play, and cleared by stopMusic; while it is true, buy taps are
	 * ignored and a listen tap stops playback instead of starting it.
	 */
	private boolean isPlaying = false;

	/**
	 * Comes from the two-argument constructor, or from getActivity when the system re-creates the
	 * fragment.
	 */
	private Context context;

	/**
	 * Picks the query code, builds the title, is passed on as "key" to later fragments, and is
	 * saved under "temp".
	 */
	private String sceneName;

	private DBManager db;

	private View view;

	public static final String TAG = "BuyFragment";

	/**
	 * Holds one map per tone, keyed by field name; initData builds a new one for each query reply.
	 */
	private ArrayList<HashMap<String, Object>> listItem;

	/**
	 * Stays null until the first query reply; stopMusic and the replies that call updateUI expect
	 * it to be set.
	 */
	private ListviewAdapter adapter = null;
	/**
	 * Used as a scratch value by initData, which creates a fresh map for each tone.
	 */
	private HashMap<String, Object> map = null;
	private ListView listview;

	/**
	 * Set when a tap on the buy label starts validation, and cleared once a scene-validation reply
	 * or a failed first validation has been handled.
	 */
	private boolean isbuy = false;

	/**
	 * Bound to the looper of the thread that builds the fragment, so play can hand stopMusic,
	 * which touches the adapter, back to that thread instead of running it on the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 100 is sent when preparing fails or the screen has been left, and 200 when playback
			// completes or start throws; both lead to the same reset.
			switch (msg.what) {
			case 100:
				isPlaying = false;
				stopMusic();
				break;
			case 200:
				isPlaying = false;
				stopMusic();
				break;
			default:
				break;
			}
		}

	};

	public BuyFragment(Context context, String sceneName) {
		this.context = context;
		this.sceneName = sceneName;
	}

	/**
	 * The system re-creates the fragment with this one; its context is then the activity, and the
	 * scene comes back from the saved state.
	 */
	public BuyFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key when the system re-creates the fragment.
		outState.putString("temp", sceneName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null context means the no-argument constructor was used, so this step needs a saved
		// bundle to recover the scene.
		if (context == null) {
			context = getActivity();
			sceneName = savedInstanceState.getString("temp");
		}
		// updateUI uses db when it refreshes the stored default data.
		db = DBManager.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater
				.inflate(R.layout.activity_buyscene, container, false);

		initWidget(rootview);
		setClickListener();
		// These analytics calls pair with the page end and pause calls in onPause.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
		RBTApp.getInstance().sceneName = sceneName;

		// 开始请求
		QrySceneTone qryTone = new QrySceneTone(p_h);
		startPbarU();
		// Each known scene name maps to its own code string, and the other three arguments are the
		// same for all scenes. Any other name sends no request, so no reply arrives to stop the
		// progress started above.
		if ("开车".equals(sceneName)) {
			qryTone.getSceneTone("1", 100, 0, "1");
		} else if ("上课".equals(sceneName)) {
			qryTone.getSceneTone("2", 100, 0, "1");
		} else if ("开会".equals(sceneName)) {
			qryTone.getSceneTone("3", 100, 0, "1");
		} else if ("静音".equals(sceneName)) {
			qryTone.getSceneTone("4", 100, 0, "1");
		} else if ("漏话".equals(sceneName)) {
			qryTone.getSceneTone("5", 100, 0, "1");
		} else if ("出国".equals(sceneName)) {
			qryTone.getSceneTone("6", 100, 0, "1");
		} else if ("漫游".equals(sceneName)) {
			qryTone.getSceneTone("7", 100, 0, "1");
		} else if ("休假".equals(sceneName)) {
			qryTone.getSceneTone("8", 100, 0, "1");
		}
		return rootview;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		MobclickAgent.onPause(context);
		// Releases the player so a preview does not go on playing after the screen is left.
		if (mediaPlayer != null) {
			stopMusic();
		}
	}

	@Override
	public void onResume() {
		// Replaces the listener that play set, which posts 200, with one that calls stopMusic
		// directly; after onPause has stopped playback the field is usually null again.
		if (mediaPlayer != null) {
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							UtilLog.e("===========", "播放完毕--");
							stopMusic();
						}

					});
		}
		super.onResume();
	}

	/**
	 * 设置对应的响应事件
	 */
	private void setClickListener() {
		Click click = new Click();
		// Row buttons get their listeners in getView.
		back.setOnClickListener(click);

	}

	private void initWidget(View rootview) {
		buyscene_tv = (TextView) rootview.findViewById(R.id.buyscene_tv);
		// Shows the scene name followed by a string resource.
		buyscene_tv.setText(sceneName + getResources().getString(R.string.moshi));
		back = (LinearLayout) rootview.findViewById(R.id.buyscene_back);
		listview = (ListView) rootview.findViewById(R.id.buyscene_listview);

	}

	/**
	 * 起一个线程用来播放音乐
	 */
	private class MyPlayer extends Thread {
		/**
		 * Must be set before start, because run synchronizes on it.
		 */
		public String path;

		@Override
		public void run() {
			// Two threads wait on each other only when they hold the same String instance.
			synchronized (path) {
				BuyFragment.this.play(path);
			}
		}
	}

	/**
	 * Runs on a MyPlayer thread. It reuses or creates the shared player, points it at the cleaned
	 * path, and prepares it. It starts playback only if no stop happened in the meantime and the
	 * fragment is still resumed.
	 */
	private void play(String url) {
		isPlaying = true;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer(); // 创建播放器
		}
		// The UI thread may release and clear the field while this thread prepares, so this
		// thread keeps to its own reference.
		final MediaPlayer player = mediaPlayer;
		player
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						UtilLog.e("===========", "播放完毕--");
						handler.sendEmptyMessage(200);
					}

				});
		String musicPath = url;

		try {
			// Puts a reused player back into the idle state, where setDataSource is allowed.
			player.reset();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置声音流格式
			// A blank path returns here without posting to the handler, so isPlaying stays true
			// until stopMusic runs.
			if (musicPath == null || "".equals(musicPath.trim())) {
				showTextToast(context,
						getResources().getString(R.string.wrongfile));
				return;
			}
			if (musicPath != null && !"".equals(musicPath.trim())) {
				musicPath = musicPath.replace(" ", "").trim();
				if (musicPath.contains("http")) {
					player.setDataSource(context,
							Uri.parse(musicPath));
					System.out.println("-----musicPath" + musicPath);
				} else {
					player.setDataSource(context,
							Uri.parse("file://" + musicPath));
				}
				// Blocks this worker thread until the source is ready, which is why playback runs
				// off the UI thread.
				player.prepare(); // 捕获播放异常
			}
		} catch (Exception e) {
			// Any failure in reset, setDataSource or prepare takes this path, and stopMusic then
			// releases the player.
			handler.sendEmptyMessage(100);
			return;
		}
		// A stop while preparing has released this player already; a screen left meanwhile is
		// not played to, and stopMusic releases the player there.
		if (player != mediaPlayer) {
			return;
		}
		if (!isResumed()) {
			handler.sendEmptyMessage(100);
			return;
		}
		try {
			player.start();
		} catch (Exception e) {
			// The player was prepared but could not start, so it is handed to the same release
			// path that a completed preview uses.
			handler.sendEmptyMessage(200);
		}
	}

	@Override
	protected void reqXmlOtherResult(Message msg) {
		switch (msg.arg1) {
		case FusionCode.REQUEST_QRYSCENETONE:
			stopPbarU();
			break;

		// On the buy path, the result code picks an order fragment with key "1" or an open
		// fragment with mode "0". On the use path, an open fragment with mode "99" and the scene
		// is shown.
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			if (isbuy) {
				EntrySceneUserValidate entry = (EntrySceneUserValidate) msg.obj;
				if (entry.getResult().equals("400001")) {
					stopPbarU();
					RBTApp.getInstance().isRBT = false;
					OrdersceneFragment orderfragment = new OrdersceneFragment(
							SharedContent.context,
							RBTApp.getInstance().number);
					Bundle ordersB = new Bundle();
					ordersB.putString("key", "1");
					orderfragment.setArguments(ordersB);
					// SharedContent.context must be the MainActivity here. commitAllowingStateLoss
					// lets the switch happen even after the activity has saved its state.
					FragmentTransaction ordersTrans = ((MainActivity) SharedContent.context)
							.getFragmentManager().beginTransaction();
					ordersTrans.replace(R.id.main_frmlayout, orderfragment,
							"OrdersceneFragment");
					ordersTrans.addToBackStack("OrdersceneFragment");
					ordersTrans.commitAllowingStateLoss();
				} else {
					stopPbarU();
					OpenringsceneFragment openringsceneFragment = new OpenringsceneFragment(
							context, RBTApp.getInstance().number, "0");
					FragmentTransaction openringsceneTrans = ((MainActivity) SharedContent.context)
							.getFragmentManager().beginTransaction();
					openringsceneTrans.replace(R.id.main_frmlayout,
							openringsceneFragment, "OpenringsceneFragment");
					openringsceneTrans.addToBackStack("OpenringsceneFragment");
					openringsceneTrans.commitAllowingStateLoss();
				}
				isbuy = false;
			} else {
				RBTApp.getInstance().isTip = true;
				stopPbarU();
				OpenringsceneFragment openringsceneFragment = new OpenringsceneFragment(
						SharedContent.context, RBTApp.getInstance().number,
						"99");
				Bundle openringB = new Bundle();
				openringB.putString("key", sceneName);
				openringsceneFragment.setArguments(openringB);
				FragmentTransaction openringsceneTrans = ((MainActivity) SharedContent.context)
						.getFragmentManager().beginTransaction();
				openringsceneTrans.replace(R.id.main_frmlayout,
						openringsceneFragment, "OpenringsceneFragment");
				openringsceneTrans.addToBackStack("OpenringsceneFragment");
				openringsceneTrans.commitAllowingStateLoss();
			}

			break;
		// Either of the two listed result codes leads to the open-scene fragment with key "1"; any
		// other result shows the server's description.
		case FusionCode.REQUEST_CRTUSERVALIDATE:
			if (isbuy) {
				EntryP entry = (EntryP) msg.obj;
				stopPbarU();
				if (entry.getResult().equals("301001")
						|| entry.getResult().equals("400003")) {
					RBTApp.getInstance().isRBT = false;
					OpensceneFragment opensceneFragment = new OpensceneFragment(
							context, RBTApp.getInstance().number);
					Bundle opensceneB = new Bundle();
					opensceneB.putString("key", "1");
					opensceneFragment.setArguments(opensceneB);
					FragmentTransaction opensceneTrans = ((MainActivity) SharedContent.context)
							.getFragmentManager().beginTransaction();
					opensceneTrans.replace(R.id.main_frmlayout,
							opensceneFragment, "OpensceneFragment");
					opensceneTrans.addToBackStack("OpensceneFragment");
					opensceneTrans.commitAllowingStateLoss();
				} else {
					showTextToastUnfiltered(context,
							entry.getDescription());
				}
				// Cleared only on the buy path; the use path never sets the flag.
				isbuy = false;
			} else {
				RBTApp.getInstance().isTip = true;
				EntryP entry = (EntryP) msg.obj;
				UtilLog.e("==========reqXmlOtherResult===========",
						"REQUEST_CRTUSERVALIDATE");
				stopPbarU();
				if (entry.getResult().equals("301001")
						|| entry.getResult().equals("400003")) {
					RBTApp.getInstance().isRing = true;
					OpensceneFragment opensceneFragment = new OpensceneFragment(
							RBTApp.getInstance().currentActivity,
							RBTApp.getInstance().number);
					Bundle opensceneB = new Bundle();
					opensceneB.putString("key", "1");
					opensceneFragment.setArguments(opensceneB);

					FragmentTransaction opensceneTrans = ((MainActivity) SharedContent.context)
							.getFragmentManager().beginTransaction();
					opensceneTrans.replace(R.id.main_frmlayout,
							opensceneFragment, "OpensceneFragment");
					opensceneTrans.addToBackStack("OpensceneFragment");
					opensceneTrans.commitAllowingStateLoss();
				} else {
					showTextToastUnfiltered(
							RBTApp.getInstance().currentActivity,
							entry.getDescription());
				}
			}
			break;
		// A failed purchase only shows the server's message and stays on this screen.
		case FusionCode.REQUEST_BUYSCENETONE:
			EntryP entry = (EntryP) msg.obj;
			showTextToastUnfiltered(context, entry.getDescription());
			break;
		default:
			break;
		}
		super.reqXmlOtherResult(msg);
	}

	@Override
	protected void reqXmlSucessed(Message msg) {

		// The superclass handles the message first; the request-specific steps below follow.
		super.reqXmlSucessed(msg);
		switch (msg.arg1) {
		// A successful first validation leads straight to the scene validation. isbuy is kept, so
		// the reply to that request takes the buy branch below.
		case FusionCode.REQUEST_CRTUSERVALIDATE:
			// 开始鉴权
			SceneUserValidate sceneUserValidate = new SceneUserValidate(p_h);
			sceneUserValidate.getSceneValidate(SharedContent.ACCOUNT_PHONENUMBER, RBTApp.getInstance().number);
			break;
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			// On the buy path, user type "2" with status "0" opens the open fragment in mode "88".
			// Any other type or status opens the order fragment; both get the scene as "key".
			if (isbuy) {
				EntrySceneUserValidate entry = (EntrySceneUserValidate) msg.obj;
				if ("2".equals(entry.getUserType())) {// 开户

					if ("0".equals(entry.getStatus())) {// 不是彩铃用户
						stopPbarU();
						// 弹出开户弹框
						OpenringsceneFragment openfragment = new OpenringsceneFragment(
								SharedContent.context,
								RBTApp.getInstance().number, "88");
						Bundle bundle = new Bundle();
						bundle.putString("key", sceneName);
						openfragment.setArguments(bundle);
						FragmentTransaction openTrans = ((MainActivity) SharedContent.context)
								.getFragmentManager().beginTransaction();
						openTrans.replace(R.id.main_frmlayout, openfragment,
								"OpenringsceneFragment");
						openTrans.addToBackStack("OpenringsceneFragment");
						openTrans.commitAllowingStateLoss();
					} else {
						stopPbarU();
						// 弹出订购框
						OrdersceneFragment ordersceneFragment = new OrdersceneFragment(
								SharedContent.context,
								RBTApp.getInstance().number);
						Bundle b = new Bundle();
						b.putString("key", sceneName);
						ordersceneFragment.setArguments(b);
						FragmentTransaction ordersceneTrans = ((MainActivity) SharedContent.context)
								.getFragmentManager().beginTransaction();
						ordersceneTrans.replace(R.id.main_frmlayout,
								ordersceneFragment, "OrdersceneFragment");
						ordersceneTrans.addToBackStack("OrdersceneFragment");
						ordersceneTrans.commitAllowingStateLoss();
					}
				} else {
					stopPbarU();
					// 弹出订购框
					OrdersceneFragment ordersceneFragment = new OrdersceneFragment(
							SharedContent.context, RBTApp.getInstance().number);
					Bundle b = new Bundle();
					b.putString("key", sceneName);
					ordersceneFragment.setArguments(b);
					FragmentTransaction ordersceneTrans = ((MainActivity) SharedContent.context)
							.getFragmentManager().beginTransaction();
					ordersceneTrans.replace(R.id.main_frmlayout,
							ordersceneFragment, "OrdersceneFragment");
					ordersceneTrans.addToBackStack("OrdersceneFragment");
					ordersceneTrans.commitAllowingStateLoss();
				}
				isbuy = false;
			} else {
				UtilLog.e("==========reqXmlSucessed===========",
						"REQUEST_SCENEUSERVALIDATE");
				// Marks the row that was last tapped as in use, because the tap set the adapter's
				// viewholder to that row.
				adapter.updateUI();
				stopPbarU();
			}
			break;
		// Builds a new list and adapter from the returned tones.
		case FusionCode.REQUEST_QRYSCENETONE:
			stopPbarU();
			EntryQrySceneTone toneEntry = (EntryQrySceneTone) msg.obj;
			initData(toneEntry);
			break;
		// Saves the chosen tone for the current number, then pops every entry above the back-stack
		// entry "buyfragment"; the 0 flag keeps that entry itself.
		case FusionCode.REQUEST_BUYSCENETONE:
			if (RBTApp.getInstance().sceneToneInfo != null) {
				DBHepler.getInstance().insertOne(
						RBTApp.getInstance().sceneToneInfo,
						RBTApp.getInstance().number);
			}
			EntryP entryp = (EntryP) msg.obj;
			showTextToastUnfiltered(RBTApp.getInstance().currentActivity, entryp.getDescription());

			getFragmentManager().popBackStack("buyfragment", 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回键响应事件处理
	 * 
	 */
	private class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buyscene_back:
				popfromFragment(TAG, true);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Caches the row's views in the tag of the row view. The url view holds the preview address,
	 * which a listen tap reads back.
	 */
	public class ViewHolder {
		private TextView name;
		private TextView price;
		private TextView buy;
		private TextView listen;
		private TextView url;
		private TextView buy_text;
	}

	public class ListviewAdapter extends BaseAdapter {
		/**
		 * Shared by all rows: it points at the row bound most recently, or at the row whose buy
		 * button was last tapped.
		 */
		public ViewHolder viewholder = null;
		/**
		 * Position of the row whose listen button was tapped last, or -1 if none; getView uses it
		 * to draw the playing icon.
		 */
		private int pos = -1;
		private List<HashMap<String, Object>> mData;
		private LayoutInflater inflater;
		private Context context;

		public ListviewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public ListviewAdapter(Context context,
				List<HashMap<String, Object>> data) {
			inflater = LayoutInflater.from(context);
			mData = data;
		}

		@Override
		public int getCount() {
			// Throws if the adapter was built without data, because mData is then null.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 更新界面
		 */
		public void updateUI() {
			Util.insertData(db); // 将默认的数据更新到数据库
			// Applies to the holder of the row last tapped, or else most recently bound by getView.
			viewholder.buy.setBackgroundDrawable(RBTApp.getInstance().currentActivity
					.getResources().getDrawable(R.drawable.useing_bt));
			viewholder.buy_text.setText(R.string.shiyongzhong);
			// Records the chosen ringId as the tone in use for the current number.
			DBHepler.getInstance().update(RBTApp.getInstance().ringId,
					RBTApp.getInstance().number);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The inflated row keeps its holder in its tag, so recycled rows skip the findViewById
			// calls.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.buyscene_listview_item, null);
				viewholder = new ViewHolder();
				viewholder.name = (TextView) convertView
						.findViewById(R.id.buyscene_item_name);
				viewholder.price = (TextView) convertView
						.findViewById(R.id.buyscene_item_price);
				viewholder.buy = (TextView) convertView
						.findViewById(R.id.buyscene_item_buy);
				viewholder.listen = (TextView) convertView
						.findViewById(R.id.buyscene_item_listen);
				viewholder.url = (TextView) convertView
						.findViewById(R.id.buyscene_item_url);
				viewholder.buy_text = (TextView) convertView
						.findViewById(R.id.buy_text);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Every bind overwrites the shared sceneToneInfo, and ringId below, so after a pass
			// both hold the last row bound, until a tap on a row's buy button sets them to that
			// row. Case 322 in reqXmlSucessed saves sceneToneInfo, and updateUI marks ringId.
			RBTApp.getInstance().sceneToneInfo = new SceneToneInfo();
			RBTApp.getInstance().sceneToneInfo.setSceneToneID((String) mData
					.get(position).get("sceneToneID"));
			RBTApp.getInstance().sceneToneInfo
					.setSceneType((String) mData.get(position).get("sceneType"));
			RBTApp.getInstance().sceneToneInfo.setSceneToneName((String) mData
					.get(position).get("sceneToneName"));
			RBTApp.getInstance().sceneToneInfo
					.setScenePrice((String) mData.get(position).get("scenePrice"));
			RBTApp.getInstance().sceneToneInfo
					.setSceneTonePreListenAd((String) mData.get(position).get(
							"sceneTonePreListenAd"));
			RBTApp.getInstance().sceneToneInfo
					.setSceneToneValidDate((String) mData.get(position).get(
							"sceneToneValidDate"));

			viewholder.name.setText((String) mData.get(position).get(
					"sceneToneName"));

			// The pattern keeps two decimals and at least one integer digit: "3" becomes "3.00"
			// and "2.5" becomes "2.50". A price that is null or not a number makes parseFloat
			// throw.
			DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.

			viewholder.price.setText("￥"
					+ decimalFormat.format(Float.parseFloat((String) mData
							.get(position).get("scenePrice"))));
			UtilLog.e("1111111111111111111111",
					decimalFormat.format(Float.parseFloat((String) mData.get(
							position).get("scenePrice")))
							+ "  `");
			viewholder.url.setText((String) mData.get(position).get(
					"sceneTonePreListenAd"));

			RBTApp.getInstance().ringId = (String) mData.get(position).get(
					"sceneToneID");
			// This row's holder and tone, for its own buttons: later binds move the shared ones.
			final ViewHolder rowHolder = viewholder;
			final SceneToneInfo rowTone = RBTApp.getInstance().sceneToneInfo;
			// The isOpenRBT flag is set outside this class. The first bind that sees it marks the
			// row just bound as in use through updateUI, then clears both flags so later binds
			// take the normal path.
			if (RBTApp.getInstance().isOpenRBT) {
				BuyFragment.this.adapter.updateUI();
				RBTApp.getInstance().isOpenRBT = false;
				RBTApp.getInstance().isRing = false;
			} else {
				// No number shows the buy label. Otherwise a tone recorded as in use gets the
				// in-use label, a tone the number already holds (count of 1 or more) gets the use
				// label, and anything else gets the buy label.
				if ("".equals(RBTApp.getInstance().number)
						|| RBTApp.getInstance().number == null) {
					viewholder.buy.setBackgroundDrawable(RBTApp.getInstance().currentActivity
							.getResources().getDrawable(R.drawable.buy_xml));
					viewholder.buy_text.setText(R.string.dinggou);
				} else {
					int inUse = DBHepler.getInstance().ifuse(
							(String) mData.get(position).get("sceneToneID"),
							RBTApp.getInstance().number);
					if (inUse >= 1) {
						viewholder.buy.setBackgroundDrawable(RBTApp.getInstance().currentActivity
								.getResources().getDrawable(
										R.drawable.useing_bt));
						viewholder.buy_text.setText(R.string.shiyongzhong);
					} else {
						int count = DBHepler.getInstance().count(
								(String) mData.get(position).get("sceneToneID"),
								RBTApp.getInstance().number);
						if (count >= 1) {
							viewholder.buy.setBackgroundDrawable(RBTApp.getInstance().currentActivity
									.getResources()
									.getDrawable(R.drawable.use_xml));
							viewholder.buy_text.setText(R.string.shiyong);
						} else {
							viewholder.buy.setBackgroundDrawable(RBTApp.getInstance().currentActivity
									.getResources()
									.getDrawable(R.drawable.buy_xml));
							viewholder.buy_text.setText(R.string.dinggou);
						}
					}
				}
			}

			// The label decides the action: the use label starts validation toward marking the
			// tone in use, and the buy label starts the buy path, or, with an empty number, opens
			// number entry. The in-use label matches neither, so a tap on it does nothing.
			viewholder.buy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Taps are ignored while a preview is playing or starting. A tap makes this row
					// the chosen one, which the replies and updateUI then act on.
					if (!isPlaying) {
						viewholder = rowHolder;
						RBTApp.getInstance().sceneToneInfo = rowTone;
						RBTApp.getInstance().ringId = rowTone.getSceneToneID();
						if (rowHolder.buy_text
								.getText()
								.equals(BuyFragment.this.getResources()
										.getString(R.string.shiyong))) {
							startPbarU();
							CrtUserValidate crtUserValidate = new CrtUserValidate(
									p_h);
							crtUserValidate.getcrbtUserValidate(SharedContent.ACCOUNT_PHONENUMBER,
									RBTApp.getInstance().number);
						} else if (rowHolder.buy_text
								.getText()
								.equals(BuyFragment.this.getResources()
										.getString(R.string.dinggou))) {

							if (!"".equals(RBTApp.getInstance().number)) {
								isbuy = true;
								CrtUserValidate crtUserValidate = new CrtUserValidate(
										p_h);
								crtUserValidate.getcrbtUserValidate(SharedContent.ACCOUNT_PHONENUMBER,
										RBTApp.getInstance().number);
							} else {// 号码为空 去输入号码
								OrderFragment orderfragment = new OrderFragment(
										SharedContent.context);
								Bundle b = new Bundle();
								b.putString("key", sceneName);
								orderfragment.setArguments(b);
								FragmentTransaction orderTrans = ((MainActivity) SharedContent.context)
										.getFragmentManager()
										.beginTransaction();
								orderTrans.replace(R.id.main_frmlayout,
										orderfragment, "OrderFragment");
								orderTrans.addToBackStack("OrderFragment");
								orderTrans.commitAllowingStateLoss();
							}

						}
					}
				}

			});

			viewholder.listen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Quick repeat taps are dropped.
					if (!Util.isFastDoubleClick()) {
						String url = rowHolder.url.getText().toString();
						// Remembered so the rebind below draws the playing icon on this row.
						pos = position;
						if (!isPlaying) {
							rowHolder.listen
									.setBackgroundResource(R.drawable.music_ing);

							// A player that exists but is not playing is released first, so play
							// makes a fresh one.
							if (mediaPlayer != null
									&& !mediaPlayer.isPlaying()) {
								stopMusic();
							}
							MyPlayer playerThread = new MyPlayer();
							playerThread.path = url;
							playerThread.start();
							// Set here too, not only in play, so a second tap before the thread
							// runs is taken as a stop.
							isPlaying = true;
							// Rebinds every row so the icons follow pos and isPlaying.
							notifyDataSetInvalidated();
						} else {
							stopMusic();
						}
					}
				}
			});

			// Only the row at pos gets an icon set here, chosen by whether a preview is playing.
			if (pos != -1) {
				if (pos == position) {
					if (isPlaying) {
						viewholder.listen
								.setBackgroundResource(R.drawable.music_ing);
					} else {
						viewholder.listen
								.setBackgroundResource(R.drawable.listen_p);
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * 停止播放并释放播放器，刷新列表
	 */
	private void stopMusic() {
		// Runs on the handler's thread. Clearing the field is what makes play drop a player that
		// was released while it was still preparing.
		isPlaying = false;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Rebinds the rows so the listen icon at pos goes back to its idle image.
		adapter.notifyDataSetInvalidated();
	}

	@Override
	protected void reqError(Message msg) {
		super.reqError(msg);
		stopPbarU();
	}

	private void initData(EntryQrySceneTone toneEntry) {
		// Each query reply replaces the list and, through a new adapter, resets pos and the shared
		// holder.
		listItem = new ArrayList<HashMap<String, Object>>();
		if (toneEntry.getSceneToneInfos() != null) {
			int len = toneEntry.getSceneToneInfos().size();
			if (len >= 0) {
				List<SceneToneInfo> listSceneTone = toneEntry
						.getSceneToneInfos();
				int length = listSceneTone.size();
				for (int i = 0; i < length; i++) {
					map = new HashMap<String, Object>();
					map.put("sceneToneID",
							listSceneTone.get(i).getSceneToneID());
					map.put("sceneType", listSceneTone.get(i).getSceneType());
					map.put("sceneToneName",
							listSceneTone.get(i).getSceneToneName());
					map.put("scenePrice", listSceneTone.get(i).getScenePrice());
					map.put("sceneToneValidDate",
							listSceneTone.get(i).getSceneToneValidDate());
					map.put("sceneTonePreListenAd",
							listSceneTone.get(i).getSceneTonePreListenAd());
					listItem.add(map);
				}
				// An empty tone list still gets an adapter, so the list simply shows no rows.
				adapter = new ListviewAdapter(context, listItem);
				listview.setAdapter(adapter);
			} else {
				showTextToast(RBTApp.getInstance().currentActivity, "没有数据");
			}
		} else {
			// A reply with no tone list only shows a toast; the list keeps any earlier adapter.
			showTextToast(RBTApp.getInstance().currentActivity, "没有数据");
		}
	}
}
