/*
 * Shows a full-screen eco report for the current and the previous counting period: page totals,
 * duplex and combine rates, paper reduction and color use, drawn as grass, trees, leaves, flowers
 * and graphs. onStart attaches the current-period view and runs GetEcoInfoTask. That task fetches
 * counts and an admin message on a worker thread and may ask for message strings by ordered
 * broadcast. The activity's own receiver takes the GET_STRING replies and the GET_ECO_INFO notice
 * and posts them to the main thread. receiveEcoInfo then fills both periods, while the current
 * period's trees, color graph and values appear through a chain of delayed handlers.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ecoinfo.R;
import jp.co.velralio.advop.ecoinfo.resource.EcoCount;
import jp.co.velralio.advop.ecoinfo.resource.EcoCountInfo;
import jp.co.velralio.advop.ecoinfo.resource.EcoMessage;
import jp.co.velralio.advop.ecoinfo.resource.EcoMessageId;
import jp.co.velralio.advop.ecoinfo.resource.EcoMessageText;
import jp.co.velralio.advop.ecoinfo.util.CharCodeType;
import jp.co.velralio.advop.ecoinfo.util.SoundGenerator;
import jp.co.velralio.advop.ecoinfo.wrapper.common.GenericJsonDecoder;

public class EcoInfoActivity extends Activity {

	private static final String TAG = "W_Eco:" + EcoInfoActivity.class.getSimpleName();

	/**
	 * Any sender can broadcast CLOSE_ECO_INFO_ACTIVITY to make the registered receiver finish this
	 * activity. GET_ECO_INFO is sent by notifyGetEcoInfo back to this activity's own receiver.
	 * DEBUG_FORMAT_DATE only logs formatShowDate applied to a "date" extra.
	 */
	public static final String CLOSE_ECO_INFO_ACTIVITY = "jp.co.velralio.advop.ecoinfo.CLOSE_ECO_INFO_ACTIVITY";
	private static final String GET_ECO_INFO = "jp.co.velralio.advop.ecoinfo.GET_ECO_INFO";
	private static final String DEBUG_FORMAT_DATE = "jp.co.velralio.advop.ecoinfo.DEBUG_FORMAT_DATE";

	// アニメーションコード
	private static final String ANIM_FADEIN_TO_LEFT = "anim_fadein_to_left";
	private static final String ANIM_FADEIN_TO_RIGHT = "anim_fadein_to_right";
	private static final String ANIM_FADEOUT_TO_LEFT = "anim_fadeout_to_left";
	private static final String ANIM_FADEOUT_TO_RIGHT = "anim_fadeout_to_right";
	private static final String ANIM_APPEAR = "anim_appear";

	// 未定義レイアウトID
	private static final int LAYOUT_ID_UNDEFINED = -1;

	// アニメーションコードとIDの対応
	private final HashMap<String, Integer> anim_id_list = new HashMap<String, Integer>() {
		{
			// Each animation code maps to its anim resource id. The four fade codes drive the
			// slide between the two periods, and ANIM_APPEAR drives the reveal of the current
			// values in setEcoCountCurrentValue.
			put(ANIM_FADEIN_TO_LEFT, R.anim.anim_fadein_to_left);
			put(ANIM_FADEIN_TO_RIGHT, R.anim.anim_fadein_to_right);
			put(ANIM_FADEOUT_TO_LEFT, R.anim.anim_fadeout_to_left);
			put(ANIM_FADEOUT_TO_RIGHT, R.anim.anim_fadeout_to_right);
			put(ANIM_APPEAR, R.anim.anim_appear);
		}
	};

	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper. The
	 * receiver posts through it so that all drawing runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private EcoInfoActivityReceiver mReceiver = null;
	/**
	 * Created lazily by showEcoInfo and executed there.
	 */
	private GetEcoInfoTask mGetEcoInfoTask = null;

	/**
	 * mEcoCount, mEcoMessage and mShowMessage are written by GetEcoInfoTask on its worker thread.
	 * The main thread reads them only after the GET_ECO_INFO broadcast comes back. mShowMessage
	 * holds the three admin lines, filled either at once from a text message or slot by slot in
	 * receiveGetString.
	 */
	private EcoCount mEcoCount = null;
	private EcoMessage mEcoMessage = null;
	private String[] mShowMessage = null;
	/**
	 * COLOR_MODEL_UNDEFINED until receiveEcoInfo reads the color model. Only COLOR_MODEL_4COLOR
	 * draws the color parts.
	 */
	private int mPlotColorModel = WidgetEcoInfoService.COLOR_MODEL_UNDEFINED;

	/**
	 * isNowOrPre is true while the current-period view is the one attached; the two navigation
	 * listeners check and flip it, so a repeated tap does nothing. The two open flags record
	 * whether each detail panel is attached, because adding a view that already has a parent
	 * throws.
	 */
	boolean isNowOrPre = true;
	boolean is_paper_reduction_detail_now_open = false;
	boolean is_paper_reduction_detail_pre_open = false;
	private LayoutInflater layout_inflater = null;

	// 画面オブジェクト
	ViewGroup eco_info_view = null;
	// 今月分
	ViewGroup eco_info_view_now = null;
	ViewGroup eco_info_view_now_anims = null;
	ViewGroup eco_info_view_now_values = null;
	// 先月分
	ViewGroup eco_info_view_pre = null;
	// 用紙削減率詳細ビュー
	ViewGroup eco_paper_reduction_detail_now = null;
	ViewGroup eco_paper_reduction_detail_pre = null;
	// 先月用削減率ボタン
	ImageButton bt_show_predata = null;
	// 今月用削減率ボタン
	ImageButton bt_show_nowdata = null;

	// 用紙削減率アラートメッセージ送信済フラグ
	boolean[] sendStateMessage = new boolean[3];

	// 文言コード取得要求コード
	protected static final String GET_STRING = "jp.co.velralio.advop.legacy.GET_STRING";
	// インテントキー（文言ID）
	protected static final String STRING_ID = "string_id";
	// インテントキー（文字列）
	protected static final String STRING_RESULT = "result";
	// インテントキー（文言コード）
	protected static final String LANG_ID = "lang_id";
	// インテントキー（文字コード）
	protected static final String CODE_ID = "code_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		// インテントのチェック
		final Intent startIntent = getIntent();
		final String action = startIntent.getAction();
		// With no action the activity finishes before inflating or registering anything. Finishing
		// inside onCreate skips onStart, so showEcoInfo never runs against null views, and
		// mReceiver stays null for onDestroy.
		if (action == null) {
			finish();
		} else {
			// ビューを生成して表示
			layout_inflater = getLayoutInflater();
			eco_info_view = (ViewGroup) layout_inflater.inflate(R.layout.eco_info_view, null);
			setContentView(eco_info_view);

			// 入力音
			SoundGenerator.soundInput();

			// BroadCastReceiverの登録
			mReceiver = new EcoInfoActivityReceiver();

			final IntentFilter filter = new IntentFilter();
			filter.addAction(GET_ECO_INFO); 					// EcoInfo取得
			filter.addAction(CLOSE_ECO_INFO_ACTIVITY);			// Activity終了
			filter.addAction(DEBUG_FORMAT_DATE);				// 日付変換デバッグ用
			// Registered before onStart starts the task, so the GET_ECO_INFO notice and the
			// GET_STRING replies the task causes always find a listener. It stays registered until
			// onDestroy.
			registerReceiver(mReceiver, filter);

			// initView must run before onStart, because showEcoInfo and the delayed handlers use
			// the sub-views it inflates.
			initView();

			// アニメーションの登録
			overridePendingTransition(R.anim.animation_popupwindow_enter, 0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start attaches the current-period view again and runs the fetch.
		showEcoInfo();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		// アニメーションの登録
		overridePendingTransition(0, R.anim.animation_popupwindow_exit);
		// Any pause finishes the activity with the exit transition, so the screen does not survive
		// being covered or sent to the background.
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// Null when onCreate finished early without registering, so unregistering is skipped.
		if (mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean result = true;

		// Only key-down events are filtered. Menu is consumed and does nothing. Back plays the
		// invalid sound and is consumed, so only the close button or the CLOSE broadcast ends the
		// screen. Every key-up event goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// System Key Block
			case KeyEvent.KEYCODE_MENU:
				break;
			// エコインフォ表示中に背面への遷移はさせない。
			case KeyEvent.KEYCODE_BACK:
				SoundGenerator.soundInvalidity();
				break;
			// Other Key
			default:
				result = super.dispatchKeyEvent(event);
				break;
			}
		}
		else
		{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Inflates every sub-view detached from the screen and wires their buttons; only eco_info_view
	 * is content at this point. The other views are attached later by showEcoInfo, the navigation
	 * listeners and the detail toggles, which all refer to these fields.
	 */
	private void initView() {
		Log.d(TAG, "initView");

		// 閉じるボタン
		final ImageButton bt_close = (ImageButton) eco_info_view.findViewById(R.id.bt_close);
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:bt_close");

				// 入力音
				SoundGenerator.soundInput();

				deleteActivity();
			}
		});

		// 今月のデータリスト
		eco_info_view_now = (ViewGroup) layout_inflater.inflate(R.layout.eco_info_view_now, null);
		// 今月のアニメリスト
		eco_info_view_now_anims = (ViewGroup) layout_inflater.inflate(R.layout.eco_info_view_now_anims, null);
		// 今月の値リスト
		eco_info_view_now_values = (ViewGroup) layout_inflater.inflate(R.layout.eco_info_view_now_values, null);
		// 先月へ移動ボタン
		bt_show_predata = (ImageButton) eco_info_view_now_values.findViewById(R.id.bt_show_predata);
		// The "previous" button sits inside the current values view, so it slides out together
		// with the current period.
		bt_show_predata.setOnClickListener(new PreButtonListener());

		// 用紙削減の貢献度ボタン(今月の場合)
		eco_paper_reduction_detail_now = (ViewGroup) layout_inflater.inflate(R.layout.eco_paper_reduction_detail_now, null);

		final ImageButton bt_show_paper_reduction = (ImageButton) eco_info_view_now_values.findViewById(R.id.bt_show_paper_reduction);
		bt_show_paper_reduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:bt_show_paper_reduction(now)");

				// 入力音
				SoundGenerator.soundInput();

				// The first tap attaches the detail panel centered over the current view and the
				// second tap removes it. The flag stops a second addView of a view that is already
				// attached.
				if (!is_paper_reduction_detail_now_open){
					is_paper_reduction_detail_now_open= true;

					Log.d(TAG, "addView:eco_info_view_now");
					eco_info_view_now.addView(eco_paper_reduction_detail_now, createWrapCenterParam(R.layout.eco_info_view_now));
				} else {
					is_paper_reduction_detail_now_open = false;

					Log.d(TAG, "removeView:eco_info_view_now");
					eco_info_view_now.removeView(eco_paper_reduction_detail_now);
				}
			}
		});

		// 用紙削減の貢献度閉じるボタン(今月の場合)
		final ImageButton bt_close_paper_reduction_detail = (ImageButton) eco_paper_reduction_detail_now.findViewById(R.id.bt_close_paper_reduction_detail);
		bt_close_paper_reduction_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:bt_close_paper_reduction_detail(now)");

				// 入力音
				SoundGenerator.soundInput();

				// Removes the panel only while it is open, so the flag and the view tree stay in
				// step when close is tapped twice.
				if (is_paper_reduction_detail_now_open){
					is_paper_reduction_detail_now_open = false;

					Log.d(TAG, "removeView:eco_info_view_now");
					eco_info_view_now.removeView(eco_paper_reduction_detail_now);
				}
			}
		});

		// 先月のリスト
		eco_info_view_pre = (ViewGroup) layout_inflater.inflate(R.layout.eco_info_view_pre, null);
		// 今月へ移動ボタン
		bt_show_nowdata = (ImageButton) eco_info_view_pre.findViewById(R.id.bt_show_nowdata);
		bt_show_nowdata.setOnClickListener(new NowButtonListener());

		// 用紙削減の貢献度ボタン(先月の場合)
		eco_paper_reduction_detail_pre = (ViewGroup) layout_inflater.inflate(R.layout.eco_paper_reduction_detail_pre, null);

		final ImageButton bt_show_paper_reduction_pre = (ImageButton) eco_info_view_pre.findViewById(R.id.bt_show_paper_reduction_pre);
		bt_show_paper_reduction_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:bt_show_paper_reduction(pre)");

				// 入力音
				SoundGenerator.soundInput();

				if (!is_paper_reduction_detail_pre_open){
					is_paper_reduction_detail_pre_open= true;

					Log.d(TAG, "addView:eco_info_view_pre");
					// The same toggle as the current-period one, applied to the previous-period
					// view with its own flag.
					eco_info_view_pre.addView(eco_paper_reduction_detail_pre, createWrapCenterParam(R.layout.eco_info_view_pre));
				} else {
					is_paper_reduction_detail_pre_open = false;

					Log.d(TAG, "removeView:eco_info_view_pre");
					eco_info_view_pre.removeView(eco_paper_reduction_detail_pre);
				}
			}
		});

		// 用紙削減の貢献度閉じるボタン(先月の場合)
		final ImageButton bt_close_paper_reduction_detail_pre = (ImageButton) eco_paper_reduction_detail_pre.findViewById(R.id.bt_close_paper_reduction_detail_pre);
		bt_close_paper_reduction_detail_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:bt_close_paper_reduction_detail(pre)");

				// 入力音
				SoundGenerator.soundInput();

				if (is_paper_reduction_detail_pre_open){
					is_paper_reduction_detail_pre_open = false;

					Log.d(TAG, "removeView:eco_info_view_pre");
					eco_info_view_pre.removeView(eco_paper_reduction_detail_pre);
				}
			}
		});
	}

	/**
	 * エコ情報の表示
	 */
	private void showEcoInfo() {
		Log.i(TAG, "showEcoInfo");

		// The current view is always the first one attached, so the flag is reset to match.
		isNowOrPre = true;

		Log.d(TAG, "addView:eco_info_view_now");
		// The container is centered in the root. Values are added before anims, so the tree and
		// graph animations draw above the values, because later children draw on top.
		eco_info_view.addView(eco_info_view_now, createWrapCenterParam(LAYOUT_ID_UNDEFINED));
		eco_info_view_now.addView(eco_info_view_now_values);
		eco_info_view_now.addView(eco_info_view_now_anims);

		// EcoCount取得
		if (mGetEcoInfoTask == null) {
			mGetEcoInfoTask = new GetEcoInfoTask();
		}
		// doInBackground runs on a worker thread. Nothing is drawn until its GET_ECO_INFO
		// broadcast comes back through the receiver.
		mGetEcoInfoTask.execute();
	}

	/**
	 * EcoCountを今月画面に反映
	 */
	private boolean setEcoCountCurrent() {
		// Fills the date span and the detail panel at once, then starts the delayed chain that
		// draws the trees, the color graph and the values. It returns false only when mEcoCount is
		// null.
		Log.i(TAG, "setEcoCountCurrent");

		boolean success;

		if (mEcoCount == null) {
			Log.e(TAG, "setEcoCountCurrent failed. mEcoCount:null");
			success = false;
		} else {

			// 今月のデータを取得
			final EcoCountInfo ecoCount = mEcoCount.getEcoCount();
			final int totalPage = ecoCount.getTotalPage();
			final int duplexRate = ecoCount.getDuplexRate();
			final int combineRate = ecoCount.getCombineRate();
			final int paperReduceRate = ecoCount.getPaperReduceRate();
			final String countStart = ecoCount.getCountStart();
			final String countEnd = ecoCount.getCountEnd();

			// 日付
			final TextView value_count_span = (TextView) eco_info_view_now.findViewById(R.id.value_count_span);
			final TextView value_count_span_shadow = (TextView) eco_info_view_now.findViewById(R.id.value_count_span_shadow);
			// With DEST_NA, a start of "2016-4-1" and an end of "2016-4-30" give "04/01/2016" and
			// "04/30/2016", joined by the separator character.
			final String text_span = formatShowDate(countStart) + "\uff5e" + formatShowDate(countEnd);
			// 今月日付描画
			value_count_span.setText(text_span);
			value_count_span_shadow.setText(text_span);

			// 総印刷ページ数
			final TextView value_totalpage = (TextView) eco_paper_reduction_detail_now.findViewById(R.id.value_totalpage);
			value_totalpage.setText(Integer.toString(totalPage));

			// 両面印刷率
			final TextView value_duplex_use = (TextView) eco_paper_reduction_detail_now.findViewById(R.id.value_duplex_use);
			value_duplex_use.setText(Integer.toString(duplexRate) + "%");

			// 両面印刷率の葉
			final List<ImageView> duplex_leaf_image_list = new ArrayList<ImageView>();
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use01));
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use02));
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use03));
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use04));
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_duplex_use05));
			// For a duplexRate of 45 the leaves at thresholds 0, 20 and 40 light up and the other
			// two stay off.
			drawEcoLeaf(duplex_leaf_image_list, duplexRate);

			// 集約印刷率
			final TextView value_combine_use = (TextView) eco_paper_reduction_detail_now.findViewById(R.id.value_combine_use);
			value_combine_use.setText(Integer.toString(combineRate) + "%");

			// 集約印刷率の葉
			final List<ImageView> combine_leaf_image_list = new ArrayList<ImageView>();
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use01));
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use02));
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use03));
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use04));
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_now.findViewById(R.id.item_combine_use05));
			drawEcoLeaf(combine_leaf_image_list, combineRate);

			final CurrentEcoTreeSetHandler eco_tree_set_handler = new CurrentEcoTreeSetHandler(paperReduceRate);
			// Chain timing: the trees animate after 500 ms, the color graph 1000 ms later, and the
			// values appear 500 ms after that, so values show 2000 ms after this call. Each
			// handler is created on the main thread and so runs there.
			eco_tree_set_handler.start(500);

			success = true;
		}
		return success;
	}

	/**
	 * Last step of the timer chain. mEcoCount is used without a null check, since it was checked
	 * before the chain began. The color parts are shown only when the color model is
	 * COLOR_MODEL_4COLOR.
	 */
	private void setEcoCountCurrentValue() {

		final EcoCountInfo ecoCount = mEcoCount.getEcoCount();
		final int color_average = ecoCount.getColorRate();
		final int paper_reduce_average = ecoCount.getPaperReduceRate();

		// 値を変更アニメーションを読み込む
		final Animation anim_appear = AnimationUtils.loadAnimation(getApplicationContext(), anim_id_list.get(ANIM_APPEAR));

		// エコグラス
		final ImageView field_ecoglass = (ImageView) eco_info_view_now_values.findViewById(R.id.field_ecoglass);
		// The grass picks its image from paper_reduce_average in steps of 20; see drawEcoGrass for
		// the ranges.
		drawEcoGrass(field_ecoglass, paper_reduce_average);
		// ECO貢献度
		final TextView value_show_paper_reduction = (TextView) eco_info_view_now_values.findViewById(R.id.value_show_paper_reduction);
		value_show_paper_reduction.setText(Integer.toString(paper_reduce_average) + "%");

		// カラーは、フルカラーの場合のみ描写
		if (WidgetEcoInfoService.COLOR_MODEL_4COLOR == mPlotColorModel) {
			// タイトル
			final TextView title_eco_color = (TextView) eco_info_view_now_values.findViewById(R.id.value_eco_color_title);
			// DEST_DOM uses the full-color title; any other destination uses the color-use title.
			int destination = WidgetEcoInfoService.getService().getDestination();
			if( destination == WidgetEcoInfoService.DEST_DOM ){
				title_eco_color.setText(R.string.announce_bt_full_color );
			}else{
				title_eco_color.setText(R.string.announce_bt_coloruse );
			}

			// カラー使用率
			final ImageView field_ecoflower = (ImageView) eco_info_view_now_values.findViewById(R.id.field_ecoflower);
			drawEcoFlower(field_ecoflower, color_average);

			final TextView value_eco_color = (TextView) eco_info_view_now_values.findViewById(R.id.value_eco_color);

			// 結果描画
			value_eco_color.setText(Integer.toString(color_average) + "%");
		}
		// 値部分を表示
		eco_info_view_now_values.setVisibility(View.VISIBLE);
		eco_info_view_now_values.startAnimation(anim_appear);
	}

	/**
	 * EcoCountを先月画面に反映
	 */
	private boolean setEcoCountPrev() {
		Log.i(TAG, "setEcoCountPrev");

		boolean success;

		if (mEcoCount == null) {
			Log.e(TAG, "setEcoCountPrev failed. mEcoCount:null");
			success = false;
		} else {

			// 先月のデータを取得
			final EcoCountInfo ecoCountPre = mEcoCount.getEcoHist();
			final int total_count = ecoCountPre.getTotalPage();
			final int color_average = ecoCountPre.getColorRate();
			final int duplex_average = ecoCountPre.getDuplexRate();
			final int combine_average = ecoCountPre.getCombineRate();
			final int paper_reduce_average = ecoCountPre.getPaperReduceRate();
			final String countStart = ecoCountPre.getCountStart();
			final String countEnd = ecoCountPre.getCountEnd();

			// ECO貢献度
			final TextView value_show_paper_reduction = (TextView) eco_info_view_pre.findViewById(R.id.value_show_paper_reduction_pre);
			value_show_paper_reduction.setText(Integer.toString(paper_reduce_average) + "%");

			// エコグラス描写用
			final ImageView field_ecoglass = (ImageView) eco_info_view_pre.findViewById(R.id.field_ecoglass_pre);
			drawEcoGrass(field_ecoglass, paper_reduce_average);

			// 木の描画
			final List<ImageView> eco_tree_list = new ArrayList<ImageView>();
			eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree01_pre));
			eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree02_pre));
			eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree03_pre));
			eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree04_pre));
			eco_tree_list.add((ImageView) eco_info_view_pre.findViewById(R.id.item_ecotree05_pre));
			// Same thresholds as the current trees: 45 draws trees 1 to 3 as still images.
			drawEcoTree(eco_tree_list, paper_reduce_average, false);

			// カラーは、フルカラーの場合のみ描写
			if (WidgetEcoInfoService.COLOR_MODEL_4COLOR == mPlotColorModel) {
				// タイトル
				final TextView title_eco_color = (TextView) eco_info_view_pre.findViewById(R.id.value_eco_color_title_pre);
				int destination = WidgetEcoInfoService.getService().getDestination();
				if( destination == WidgetEcoInfoService.DEST_DOM ){
					title_eco_color.setText(R.string.announce_bt_full_color );
				}else{
					title_eco_color.setText(R.string.announce_bt_coloruse );
				}

				// カラー使用率
				// 数字
				final TextView value_eco_color = (TextView) eco_info_view_pre.findViewById(R.id.value_eco_color_pre);

				value_eco_color.setText(Integer.toString(color_average) + "%");

				// 使用率グラフ部分
				final ImageView item_eco_colorgraph = (ImageView) eco_info_view_pre.findViewById(R.id.item_eco_colorgraph_pre);
				// Still image chosen by twentieths, e.g. 65 gives the fourth graph image.
				drawColorUseGraph(item_eco_colorgraph, color_average, false);

				// 花
				final ImageView field_ecoflower = (ImageView) eco_info_view_pre.findViewById(R.id.field_ecoflower_pre);
				drawEcoFlower(field_ecoflower, color_average);
			}

			// 先月日付描画
			final TextView value_count_span = (TextView) eco_info_view_pre.findViewById(R.id.value_count_span_pre);
			final TextView value_count_span_shadow = (TextView) eco_info_view_pre.findViewById(R.id.value_count_span_shadow_pre);
			final String text_span = formatShowDate(countStart) + "\uff5e" + formatShowDate(countEnd);
			value_count_span.setText(text_span);
			value_count_span_shadow.setText(text_span);

			// 総印刷ページ数
			final TextView value_totalpage = (TextView) eco_paper_reduction_detail_pre.findViewById(R.id.value_totalpage_pre);
			value_totalpage.setText(Integer.toString(total_count));

			// 両面印刷率
			final TextView value_duplex_use = (TextView) eco_paper_reduction_detail_pre.findViewById(R.id.value_duplex_use_pre);
			value_duplex_use.setText(Integer.toString(duplex_average) + "%");

			// 両面印刷率の葉
			final List<ImageView> duplex_leaf_image_list = new ArrayList<ImageView>();
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use01_pre));
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use02_pre));
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use03_pre));
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use04_pre));
			duplex_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_duplex_use05_pre));
			drawEcoLeaf(duplex_leaf_image_list, duplex_average);

			// 集約印刷率
			final TextView value_combine_use = (TextView) eco_paper_reduction_detail_pre.findViewById(R.id.value_combine_use_pre);
			value_combine_use.setText(Integer.toString(combine_average) + "%");

			// 集約印刷率の葉
			final List<ImageView> combine_leaf_image_list = new ArrayList<ImageView>();
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use01_pre));
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use02_pre));
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use03_pre));
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use04_pre));
			combine_leaf_image_list.add((ImageView) eco_paper_reduction_detail_pre.findViewById(R.id.item_combine_use05_pre));
			drawEcoLeaf(combine_leaf_image_list, combine_average);

			success = true;
		}
		return success;
	}

	/**
	 * The outcome reaches the UI only by broadcast. Every path through doInBackground ends in
	 * exactly one notifyGetEcoInfo, unless GET_STRING requests are sent; in that case
	 * receiveGetString notifies once all replies are in.
	 */
	private class GetEcoInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			// ProductIDの取得
			String productId = "";
			try {
				// Reads the integer meta-data "productId", defaulting to 0 and giving "0". If the
				// package lookup fails, productId stays "".
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				productId = String.valueOf(appInfo.metaData.getInt("productId", 0));
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "getProductID failed. " + e);
			}

			final EcoInfoSSDKClient ssdkClient = new EcoInfoSSDKClient(productId);

			final WidgetEcoInfoService service = WidgetEcoInfoService.getService();

			// Cleared first so that an earlier result is never reused. While the service reports
			// sleep no request is made, and the fallback below applies.
			mEcoCount = null;

			if (!service.isCtlSleep()) {
				int authInfo = service.getAuthInfo();
				Log.d(TAG, "getAuthInfo:" + authInfo);
				// AUTH_USER asks for the counts of the logged-in user; any other value passes null.
				if (authInfo == WidgetEcoInfoService.AUTH_USER) {
					final String userID = service.getUserID();
					mEcoCount = ssdkClient.getEcoCount(userID);
				} else {
					mEcoCount = ssdkClient.getEcoCount(null);
				}
			}

			// 何らかの理由でeco情報が取得できなかった場合の措置
			if (mEcoCount == null) {
				Log.d(TAG, "getServiceEcoCount. service:" + service + ", count:" + service.getEcoCount());
				mEcoCount = service.getEcoCount();
			}

			mEcoMessage = null;
			mShowMessage = null;
			mEcoMessage = ssdkClient.getEcoMessage();

			boolean result;
			// Drawing needs both counts and a message object. The message type then decides
			// between asking for strings by id and taking ready text.
			if ((mEcoCount != null) && (mEcoMessage != null)) {
				final String messageType = mEcoMessage.getEcoMessageType();
				if (EcoMessage.MESSAGE_TYPE_ID.equals(messageType)) {
					final EcoMessageId ecoMessageId = mEcoMessage.getEcoMessageId();
					if (ecoMessageId != null) {

						final int[] ids = new int[3];
						ids[0] = ecoMessageId.getId(EcoMessageId.LINE_1);
						ids[1] = ecoMessageId.getId(EcoMessageId.LINE_2);
						ids[2] = ecoMessageId.getId(EcoMessageId.LINE_3);

						// A non-zero id marks its line as pending. With ids {5, 0, 7} the flags
						// become {true, false, true}, and two requests go out.
						for (int i = 0; i < 3; i++) {
							if (ids[i] != 0) {
								// 送信待ちフラグを設定
								sendStateMessage[i] = true;
							} else {
								sendStateMessage[i] = false;
							}
							Log.d(TAG, "sendStateMessage[" + i + "1]:" + sendStateMessage[i]);
						}
						// One ordered broadcast is sent per pending line. Each reply is handled by
						// receiveGetString, which fills the first pending slot in index order and
						// starts drawing once no flag is left set.
						for (int i = 0; i < 3; i++) {
							if (sendStateMessage[i]) {
								Intent intent = new Intent();
								intent.setAction(GET_STRING);
								intent.putExtra(STRING_ID, ids[i]);

								Log.i(TAG, "sendOrderedBroadcast:" + GET_STRING + ", id" + (i + 1) + ":" + ids[i]);
								// mReceiver is given as the result receiver, so the final extras
								// of the ordered broadcast come back to onReceive as GET_STRING.
								EcoInfoActivity.this.sendOrderedBroadcast(intent, null, mReceiver, null, 0, null, null);
							}
						}
						// With all three ids 0 nothing is sent, so drawing is started here.
						if ((ids[0] == 0) && (ids[1] == 0) && (ids[2] == 0)) {
							notifyGetEcoInfo(true);
						}
					} else {
						// With no id object, mShowMessage stays null, so setAdminMessage clears
						// all three lines.
						Log.w(TAG, "ecoMessageId:null");
						notifyGetEcoInfo(true);
					}
				} else {
					// Ready text fills the three lines at once. If the text object is null,
					// mShowMessage stays null and the lines are cleared.
					final EcoMessageText ecoMessageText = mEcoMessage.getEcoMessageText();
					if (ecoMessageText != null) {
						mShowMessage = new String[3];
						mShowMessage[0] = ecoMessageText.getText(EcoMessageId.LINE_1);
						mShowMessage[1] = ecoMessageText.getText(EcoMessageId.LINE_2);
						mShowMessage[2] = ecoMessageText.getText(EcoMessageId.LINE_3);
					} else {
						Log.w(TAG, "ecoMessageText:null");
					}
					notifyGetEcoInfo(true);
				}
				result = true;
			} else {
				// The same GET_ECO_INFO broadcast is sent. receiveEcoInfo then decides by
				// mEcoCount alone: counts with no message still draw with empty admin lines, and
				// no counts finish the activity.
				notifyGetEcoInfo(false);
				result = false;
			}
			return result;
		}
	}

	/**
	 * Index is eco_value / 20, clamped: 0–19 hits the -1 entry and leaves the background
	 * unchanged, 20–39 gives grass_02, 65 gives grass_04, and 80 or more gives grass_05. A
	 * negative value also leaves it unchanged.
	 */
	private void drawEcoGrass(ImageView image_view, int eco_value) {
		final List<Integer> eco_glass_id_list = new ArrayList<Integer>();
		eco_glass_id_list.add(-1);
		eco_glass_id_list.add(R.drawable.sys_icon_ecograss_02);
		eco_glass_id_list.add(R.drawable.sys_icon_ecograss_03);
		eco_glass_id_list.add(R.drawable.sys_icon_ecograss_04);
		eco_glass_id_list.add(R.drawable.sys_icon_ecograss_05);
		int resource_id;
		if (eco_value >= 100) {
			resource_id = eco_glass_id_list.get(eco_glass_id_list.size() - 1);
		} else if (eco_value < 0) {
			resource_id = eco_glass_id_list.get(0);
		} else {
			resource_id = eco_glass_id_list.get(eco_value / 20);
		}
		if (resource_id > 0) {
			image_view.setBackgroundResource(resource_id);
		}
	}

	/**
	 * Only two images exist: 0–19 gives flower_02 and 20–39 gives flower_01. Any value of 40 or
	 * more hits a -1 entry and leaves the background unchanged, as does a negative value, since it
	 * maps to index 0 only when non-negative... index 0 is flower_02, so negatives give flower_02.
	 */
	private void drawEcoFlower(ImageView image_view, int eco_value) {
		final List<Integer> eco_flower_id_list = new ArrayList<Integer>();
		eco_flower_id_list.add(R.drawable.sys_icon_ecoflower_02);
		eco_flower_id_list.add(R.drawable.sys_icon_ecoflower_01);
		eco_flower_id_list.add(-1);
		eco_flower_id_list.add(-1);
		eco_flower_id_list.add(-1);
		int resource_id;
		if (eco_value >= 100) {
			resource_id = eco_flower_id_list.get(eco_flower_id_list.size() - 1);
		} else if (eco_value < 0) {
			resource_id = eco_flower_id_list.get(0);
		} else {
			resource_id = eco_flower_id_list.get(eco_value / 20);
		}
		if (resource_id > 0) {
			image_view.setBackgroundResource(resource_id);
		}
	}

	/**
	 * Each of the n views has a threshold of i * 100 / n; with five views these are 0, 20, 40, 60
	 * and 80. Trees are drawn in order until the first unmet threshold, so 45 draws three trees
	 * and a negative value draws none. Views already set earlier are not cleared.
	 */
	private void drawEcoTree(List<ImageView> image_view_list, int eco_value, boolean is_now_data) {
		final int image_view_num = image_view_list.size();
		final float one_scale_value = 100 / (float) image_view_num;

		final List<Integer> eco_tree_anim_id_list = new ArrayList<Integer>();
		eco_tree_anim_id_list.add(R.drawable.anim_tree1);
		eco_tree_anim_id_list.add(R.drawable.anim_tree1);
		eco_tree_anim_id_list.add(R.drawable.anim_tree1);
		eco_tree_anim_id_list.add(R.drawable.anim_tree2);
		eco_tree_anim_id_list.add(R.drawable.anim_tree3);
		final List<Integer> eco_tree_img_id_list = new ArrayList<Integer>();
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_a_0012);
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_a_0012);
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_a_0012);
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_b_0012);
		eco_tree_img_id_list.add(R.drawable.sys_icon_tree_c_0014);

		// 木描写
		for (int i = 0; i < image_view_num; i++) {
			final ImageView image_view = image_view_list.get(i);
			if (eco_value >= i * one_scale_value) {
				// 今月分はアニメーションさせる
				if (is_now_data) {
					// In the current period the position's frame animation is set and started.
					// FrameAnimEndHandler stops it after 3000 ms and swaps in the matching still
					// image.
					image_view.setBackgroundResource(eco_tree_anim_id_list.get(i));
					final AnimationDrawable frameAnimation = (AnimationDrawable) image_view.getBackground();
					frameAnimation.start();
					final FrameAnimEndHandler frame_handler = new FrameAnimEndHandler(image_view, eco_tree_img_id_list.get(i), frameAnimation);
					frame_handler.start(3000);
				} else {
					//画像を貼り付ける
					image_view.setBackgroundResource(eco_tree_img_id_list.get(i));
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Index by twentieths clamped to 0..4, e.g. 65 gives 3. The now view animates and then ends on
	 * the still image, while the previous view sets the still image directly.
	 */
	private void drawColorUseGraph(ImageView image_view, int eco_value, boolean is_now_data) {
		final List<Integer> color_use_anim_id_list = new ArrayList<Integer>();
		color_use_anim_id_list.add(R.drawable.anim_color_use1);
		color_use_anim_id_list.add(R.drawable.anim_color_use2);
		color_use_anim_id_list.add(R.drawable.anim_color_use3);
		color_use_anim_id_list.add(R.drawable.anim_color_use4);
		color_use_anim_id_list.add(R.drawable.anim_color_use5);
		final List<Integer> color_use_img_id_list = new ArrayList<Integer>();
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_01_0012);
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_02_0012);
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_03_0012);
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_04_0012);
		color_use_img_id_list.add(R.drawable.sys_icon_ecocolourutilization_05_0012);

		int index;
		if (eco_value >= 100) {
			index = color_use_anim_id_list.size() - 1;
		} else if (eco_value < 0) {
			index = 0;
		} else {
			index = eco_value / 20;
		}
		// 今月分はアニメーションさせる
		if (is_now_data) {
			int anim_id = color_use_anim_id_list.get(index);
			image_view.setBackgroundResource(anim_id);
			final AnimationDrawable frameAnimation = (AnimationDrawable) image_view.getBackground();
			frameAnimation.start();

			final FrameAnimEndHandler frame_handler = new FrameAnimEndHandler(image_view, color_use_img_id_list.get(index), frameAnimation);
			frame_handler.start(3000);
		}
		// 先月分はアニメさせない
		else {
			int img_id = color_use_img_id_list.get(index);
			image_view.setBackgroundResource(img_id);
		}
	}

	/**
	 * All leaves are reset to off first, so a lower rate never leaves lit leaves from an earlier
	 * draw. They then light in order up to the first unmet threshold of i * 100 / n, e.g. 60
	 * lights four of five.
	 */
	private void drawEcoLeaf(List<ImageView> image_view_list, int eco_value) {
		int image_view_num = image_view_list.size();
		float one_scale_value = 100 / (float) image_view_num;

		int i;

		// 葉をクリア
		for (i = 0; i < image_view_num; i++) {
			image_view_list.get(i).setBackgroundResource(R.drawable.sys_icon_ecoleaf_off);
		}

		// 葉描写
		for (i = 0; i < image_view_num; i++) {
			ImageView image_view = image_view_list.get(i);
			if (eco_value >= i * one_scale_value) {
				image_view.setBackgroundResource(R.drawable.sys_icon_ecoleaf_on);
			} else {
				break;
			}
		}
	}

	// アニメーションの表示・非表示/クリッカブル切替
	private void startFadeAnim(final View view, int anim_id, final ImageButton startButton, final boolean isNow) {
		Animation.AnimationListener anim_visi = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// アニメーション終了時にクリック有効化
				if (isNow) {
					setClickableNow(true);
				} else {
					setClickablePre(true);
				}
				if (startButton != null) {
					startButton.setClickable(true);
				}
			}
		};
		Animation visi_anim = AnimationUtils.loadAnimation(this.getBaseContext(), anim_id);

		// アニメーション開始時にクリック無効化
		if (isNow) {
			setClickableNow(false);
		} else {
			setClickablePre(false);
		}

		visi_anim.setAnimationListener(anim_visi);
		view.startAnimation(visi_anim);
	}

	// 今月のカラー使用率グラフをアニメーション表示
	private void setColorUseInfo() {
		if (WidgetEcoInfoService.COLOR_MODEL_4COLOR == mPlotColorModel) {

			final int color_average = mEcoCount.getEcoCount().getColorRate();

			final ImageView item_eco_colorgraph = (ImageView) eco_info_view_now_anims.findViewById(R.id.item_eco_colorgraph);
			drawColorUseGraph(item_eco_colorgraph, color_average, true);
		}
	}

	/**
	 * 管理者メッセージの設定
	 */
	private void setAdminMessage() {
		Log.i(TAG, "setAdminMessage");

		final int showMessageCount = 3;

		final TextView[] adminMessage = {
				(TextView) eco_info_view.findViewById(R.id.value_admin_message01),
				(TextView) eco_info_view.findViewById(R.id.value_admin_message02),
				(TextView) eco_info_view.findViewById(R.id.value_admin_message03)
		};

		// 配列サイズか状態をチェック
		if ((mShowMessage == null) || (mShowMessage.length < showMessageCount)) {

			Log.w(TAG, "setAdminMessage failed. mShowMessage:" + Arrays.toString(mShowMessage));
			// ぶっ壊れてたら全部クリア
			for (int i = 0; i < showMessageCount; i++) {
				adminMessage[i].setText("");
			}
		} else {
			for (int i = 0; i < showMessageCount; i++) {
				adminMessage[i].setText(mShowMessage[i]);
				Log.d(TAG, "setMessage:" + i + "->" + mShowMessage[i]);
			}
		}
	}

	// 先月へ
	private class PreButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {

			// 入力音
			SoundGenerator.soundInput();

			// Acts only while the current period is shown, so taps during or after the slide are
			// ignored. Both navigation buttons are disabled until the fade-out finishes.
			if (isNowOrPre) {
				isNowOrPre = false;
				bt_show_predata.setClickable(false);
				bt_show_nowdata.setClickable(false);
				Log.i(TAG, "onClick.PreButtonListener");

				Log.d(TAG, "addView:eco_info_view_pre");
				eco_info_view.addView(eco_info_view_pre, createWrapCenterParam(LAYOUT_ID_UNDEFINED));

				// Only the fade-out re-enables a button, namely bt_show_nowdata. bt_show_predata
				// stays disabled until a later switch back ends its own fade-out.
				startFadeAnim(eco_info_view_pre, anim_id_list.get(ANIM_FADEIN_TO_RIGHT), null, false);
				startFadeAnim(eco_info_view_now, anim_id_list.get(ANIM_FADEOUT_TO_RIGHT), bt_show_nowdata, true);

				Log.d(TAG, "removeView:eco_info_view_now");
				eco_info_view.removeView(eco_info_view_now);
			}
		}
	};

	// 今月へ
	private class NowButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// 入力音
			SoundGenerator.soundInput();

			// Mirror of PreButtonListener: acts only while the previous period is shown, and its
			// fade-out later re-enables bt_show_predata.
			if (!isNowOrPre) {
				isNowOrPre = true;
				bt_show_predata.setClickable(false);
				bt_show_nowdata.setClickable(false);
				Log.i(TAG, "onClick.NowButtonListener");

				Log.d(TAG, "addView:eco_info_view_now");
				eco_info_view.addView(eco_info_view_now, createWrapCenterParam(LAYOUT_ID_UNDEFINED));

				startFadeAnim(eco_info_view_now, anim_id_list.get(ANIM_FADEIN_TO_LEFT), null, true);
				startFadeAnim(eco_info_view_pre, anim_id_list.get(ANIM_FADEOUT_TO_LEFT), bt_show_predata, false);

				Log.d(TAG, "removeView:eco_info_view_pre");
				eco_info_view.removeView(eco_info_view_pre);
			}
		}
	};

	// Activityを終了する
	private void deleteActivity() {
		Log.i(TAG, "deleteActivity");
		finish();
	}

	/**
	 * Last link of the chain. Calling start again on the same instance drops the pending message 0
	 * before queuing a new one, so it fires once.
	 */
	public class CurrentValueSetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "CurrentValueSetHandler.handleMessage");
			setEcoCountCurrentValue();
		}

		public void start(long msec) {
			Log.d(TAG, "CurrentValueSetHandler.start");
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), msec);
		}
	}

	public class CurrentColorUseInfoSetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "CurrentColorUseInfoSetHandler.handleMessage");
			setColorUseInfo();

			// 0.5秒後に値を表示
			final CurrentValueSetHandler value_handler = new CurrentValueSetHandler();
			value_handler.start(500);
		}

		public void start(long msec) {
			Log.d(TAG, "CurrentColorUseInfoSetHandler.start");
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), msec);
		}
	}

	/**
	 * Holds the reduction rate captured in setEcoCountCurrent, so the trees use the value from
	 * when the chain began.
	 */
	public class CurrentEcoTreeSetHandler extends Handler {

		private int paper_reduce_average = 0;

		public CurrentEcoTreeSetHandler(int paper_reduce_average_) {
			paper_reduce_average = paper_reduce_average_;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "CurrentEcoTreeSetHandler.handleMessage");

			// 木描画
			final List<ImageView> eco_tree_list = new ArrayList<ImageView>();
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree01));
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree02));
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree03));
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree04));
			eco_tree_list.add((ImageView) eco_info_view_now_anims.findViewById(R.id.item_ecotree05));
			// Drawn with animation. The next link is queued only after this, so the color graph
			// follows the trees by 1000 ms.
			drawEcoTree(eco_tree_list, paper_reduce_average, true);

			// 1秒後にカラー使用率を表示させる
			final CurrentColorUseInfoSetHandler info_handler = new CurrentColorUseInfoSetHandler();
			info_handler.start(1000);
		}

		public void start(long msec) {
			Log.d(TAG, "CurrentEcoTreeSetHandler.start");
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), msec);
		}
	}

	/**
	 * Ends a frame animation: after the delay it stops the animation and replaces the background
	 * with the still image, so the view does not keep the animation drawable.
	 */
	public class FrameAnimEndHandler extends Handler {

		int end_image_id = 0;
		private ImageView image_view = null;
		AnimationDrawable frame_anim = null;

		public FrameAnimEndHandler(ImageView image_view_, int end_image_id_, AnimationDrawable frame_anim_) {
			image_view = image_view_;
			end_image_id = end_image_id_;
			frame_anim = frame_anim_;
		}

		@Override
		public void handleMessage(Message msg) {
			frame_anim.stop();
			image_view.setBackgroundResource(end_image_id);
		}

		public void start(long msec) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), msec);
		}
	}

	/**
	 * Both branches add CENTER_IN_PARENT. A positive id is stored as the rule's value, and any
	 * other id, such as LAYOUT_ID_UNDEFINED, uses the no-argument form.
	 */
	private RelativeLayout.LayoutParams createWrapCenterParam(int parent_layout_id) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// IDが無効だったら、ENEBALE設定
		if (parent_layout_id > 0) {
			param.addRule(RelativeLayout.CENTER_IN_PARENT, parent_layout_id);
		} else {
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		return param;
	}

	/**
	 * Turns a "year-month-day" string into the locale order chosen by getDateString. Null input, a
	 * part count other than three, or a non-numeric part all fall back to getDateString(0, 0, 0),
	 * which yields dashes, e.g. "----/--/--". "2016-4-1" gives "2016/04/01" for DEST_DOM.
	 */
	private String formatShowDate(String date) {
		String showDate = null;
		if (date != null) {
			try {
				String[] newDate = date.split("-", 0);
				if (3 == newDate.length) {
					int year = Integer.parseInt(newDate[0]);
					int month = Integer.parseInt(newDate[1]);
					int day = Integer.parseInt(newDate[2]);

					showDate = getDateString(year, month, day);

				} else {
					Log.e(TAG, "invalid dateFormat:" + date + "length:" + newDate.length);
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, "date->int failed. date:" + date);
			}
		}
		if (showDate == null) {
			showDate = getDateString(0, 0, 0);
		}
		return showDate;
	}

	/**
	 * Formats the date in all-or-nothing fashion: a year above 0, a month in 1..12 and a day in
	 * 1..31 give zero-padded fields, and anything else gives "----", "--" and "--". Days are
	 * checked only against 1..31, not against the month.
	 */
	private String getDateString(int year, int month, int day) {

		String year_s = "----";
		String month_s = "--";
		String day_s = "--";

		// Example: (2016, 4, 1) gives "2016", "04" and "01", which DEST_EU orders as "01/04/2016".
		// (2016, 13, 1) fails the month check, so all three fields become dashes.
		if ((year > 0) && ((1 <= month) && (month <= 12)) && ((1 <= day) && (day <= 31))) {
			year_s = Integer.toString(year);
			if (month < 10) {
				month_s = "0" + Integer.toString(month);
			} else {
				month_s = Integer.toString(month);
			}
			if (day < 10) {
				day_s = "0" + Integer.toString(day);
			} else {
				day_s = Integer.toString(day);
			}
		} else {
			Log.w(TAG, "getDateString failed. invalid param. year:" + year + ", month:" + month + ", day:" + day);
		}

		// 仕向け別にフォーマット場所を変える
		String date_string;
		int destination = WidgetEcoInfoService.getService().getDestination();
		// The destination picks the field order. Any other value logs an error and uses
		// year/month/day.
		switch (destination) {
		case WidgetEcoInfoService.DEST_DOM:
		case WidgetEcoInfoService.DEST_CHINA:
		case WidgetEcoInfoService.DEST_TAIWAN:
			date_string = year_s + "/" + month_s + "/" + day_s;
			break;
		case WidgetEcoInfoService.DEST_NA:
			date_string = month_s + "/" + day_s + "/" + year_s;
			break;
		case WidgetEcoInfoService.DEST_EU:
		case WidgetEcoInfoService.DEST_ASIA:
			date_string = day_s + "/" + month_s + "/" + year_s;
			break;
		default:
			Log.e(TAG, "Illegal destination value:" + destination);
			date_string = year_s + "/" + month_s + "/" + day_s;
			break;
		}
		return date_string;
	}

	/****************************** Broadcast Receiver extended class ************************************/

	private class EcoInfoActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			Log.i(TAG, "onReceive() : " + action);

			// 処理はハンドラ経由でメインスレッドに渡す
			if (GET_STRING.equals(action)) {
				// 文字列受信時
				final Bundle result = getResultExtras(false);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						receiveGetString(result);
					}
				});
			} else if (GET_ECO_INFO.equals(action)) {
				// ECO情報受信時
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						receiveEcoInfo();
					}
				});
			} else if (CLOSE_ECO_INFO_ACTIVITY.equals(action)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						deleteActivity();
					}
				});
			} else if (DEBUG_FORMAT_DATE.equals(action)) {
				// 日付変換デバッグ用
				String date = intent.getStringExtra("date");
				String newDate = formatShowDate(date);
				Log.d(TAG, "date:" + date + " -> " + newDate);
			}
		}
	}

	/**
	 * The flag is only logged; both outcomes send the same broadcast. Going through the receiver
	 * and mHandler moves the follow-up from the worker thread to the main thread.
	 */
	private void notifyGetEcoInfo(boolean result) {
		Log.i(TAG, "notifyGetEcoInfo:" + result);

		// BroadcastReceiverで結果を受け取る。
		final Intent intent = new Intent(GET_ECO_INFO);
		sendBroadcast(intent);

	}

	private void receiveEcoInfo() {
		Log.v(TAG, "eco draw start");

		// Read before drawing, because setEcoCountCurrentValue, setEcoCountPrev, setColorUseInfo
		// and the hiding step all branch on it.
		mPlotColorModel = WidgetEcoInfoService.getService().getPlotColorModel();

		// EcoCountがあれば描画する
		if (mEcoCount != null) {
			setEcoCountCurrent();
			setEcoCountPrev();
			setAdminMessage();
			if (WidgetEcoInfoService.COLOR_MODEL_4COLOR != mPlotColorModel) {
				deleteGraphicForColorMode();
			}
		}
		// EcoCountが無ければエラー
		else {
			Log.w(TAG, "receiveEcoInfo failed. ecoCount:null");
			deleteActivity();
		}
		Log.v(TAG, "eco draw end");
	}

	// カラー描写しない場合はカラー関連の表示を隠す
	private void deleteGraphicForColorMode() {
		if (WidgetEcoInfoService.COLOR_MODEL_4COLOR != mPlotColorModel) {
			// 今月分
			// 花の絵
			final ImageView field_ecoflower = (ImageView) eco_info_view_now_values.findViewById(R.id.field_ecoflower);
			field_ecoflower.setVisibility(View.INVISIBLE);
			// カラーアイコン
			final ImageButton item_eco_color = (ImageButton) eco_info_view_now_values.findViewById(R.id.item_eco_color);
			item_eco_color.setVisibility(View.INVISIBLE);
			// カラー使用率タイトル
			final TextView value_eco_color_title = (TextView) eco_info_view_now_values.findViewById(R.id.value_eco_color_title);
			value_eco_color_title.setVisibility(View.INVISIBLE);
			// カラー使用率
			final TextView value_eco_color = (TextView) eco_info_view_now_values.findViewById(R.id.value_eco_color);
			value_eco_color.setVisibility(View.INVISIBLE);

			// 先月分
			// 花の絵
			final ImageView field_ecoflower_pre = (ImageView) eco_info_view_pre.findViewById(R.id.field_ecoflower_pre);
			field_ecoflower_pre.setVisibility(View.INVISIBLE);
			// カラーアイコン
			final ImageButton item_eco_color_pre = (ImageButton) eco_info_view_pre.findViewById(R.id.item_eco_color_pre);
			item_eco_color_pre.setVisibility(View.INVISIBLE);
			// カラー使用率タイトル
			final TextView value_eco_color_title_pre = (TextView) eco_info_view_pre.findViewById(R.id.value_eco_color_title_pre);
			value_eco_color_title_pre.setVisibility(View.INVISIBLE);
			// カラー使用率
			final TextView value_eco_color_pre = (TextView) eco_info_view_pre.findViewById(R.id.value_eco_color_pre);
			value_eco_color_pre.setVisibility(View.INVISIBLE);
			// カラーグラフ
			final ImageView item_eco_colorgraph_pre = (ImageView) eco_info_view_pre.findViewById(R.id.item_eco_colorgraph_pre);
			item_eco_colorgraph_pre.setVisibility(View.INVISIBLE);
		}
	}

	private void receiveGetString(Bundle result) {
		Log.v("EcoInfoActivity:receiveGetString", "start. result:" + result);

		String message = "";
		// A missing bundle or byte array leaves the message as "". The bytes are decoded with the
		// charset that matches the code_id in the reply.
		if (result != null) {
			final byte[] mesData = result.getByteArray(STRING_RESULT);
			final int codeId = result.getInt(CODE_ID);
			if ( mesData != null ) {
				message = changeCharCode(mesData, codeId);
			}
		}
		Log.i("EcoInfoActivity:receiveGetString", "GET_STRING_message:" + message);

		// The id path set mShowMessage to null, so the first reply creates the three-slot array.
		if (mShowMessage == null) {
			// マルチメッセージ取得
			mShowMessage = new String[3];
			mShowMessage[0] = null;
			mShowMessage[1] = null;
			mShowMessage[2] = null;
		}

		boolean resultSave = false;
		// Replies fill pending slots in index order. With flags {true, false, true}, the first
		// reply goes to slot 0 and the second to slot 2; slot 1 stays null.
		for (int i = 0; i < sendStateMessage.length; i++) {
			if (sendStateMessage[i]) {
				mShowMessage[i] = message;
				sendStateMessage[i] = false;
				resultSave = true;
				break;
			}
		}
		// 全部送ってて、一個も保存できなかった場合・・・
		if (!resultSave) {
			Log.w(TAG, "receiveGetString failed. message:" + message);
		} else {
			// 全ての値を受け取った場合だけ↓
			if (!sendStateMessage[0] && !sendStateMessage[1] && !sendStateMessage[2]) {
				notifyGetEcoInfo(true);
			}
		}
	}

	/**
	 * CharCodeType turns the code into a charset name, and the bytes are decoded with it. If that
	 * charset is unsupported, the fixed default text is returned.
	 */
	private String changeCharCode(byte[] messageCode, int charCode) {
		String message = "\u5bfe\u5fdc\u6587\u5b57\u30b3\u30fc\u30c9\u7121\u3057";
		Log.v(TAG, "charCode:" + charCode);
		try {
			final String charsetName = CharCodeType.convCharCodeToEnum(charCode).getCharsetName();
			Log.v(TAG, "charsetName:" + charsetName);
			message = new String(messageCode, charsetName);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.v(TAG, "message:" + message);
		return message;
	}

	/**
	 * Covers only the detail open and close buttons of the current period; the navigation buttons
	 * are switched by the listeners.
	 */
	private void setClickableNow(boolean clickable) {
		final ImageButton bt_show_paper_reduction = (ImageButton) eco_info_view_now_values.findViewById(R.id.bt_show_paper_reduction);
		final ImageButton bt_close_paper_reduction_detail = (ImageButton) eco_paper_reduction_detail_now.findViewById(R.id.bt_close_paper_reduction_detail);

		bt_show_paper_reduction.setClickable(clickable);
		bt_close_paper_reduction_detail.setClickable(clickable);
	}

	/**
	 * Same as setClickableNow for the previous-period detail buttons.
	 */
	private void setClickablePre(boolean clickable) {
		final ImageButton bt_show_paper_reduction_pre = (ImageButton) eco_info_view_pre.findViewById(R.id.bt_show_paper_reduction_pre);
		final ImageButton bt_close_paper_reduction_detail_pre = (ImageButton) eco_paper_reduction_detail_pre.findViewById(R.id.bt_close_paper_reduction_detail_pre);

		bt_show_paper_reduction_pre.setClickable(clickable);
		bt_close_paper_reduction_detail_pre.setClickable(clickable);
	}

	/**
	 * Builds an id-type EcoMessage from a fixed JSON literal, decoded to a map by
	 * GenericJsonDecoder and passed to the EcoMessage constructor.
	 */
	private EcoMessage getDebugEcoMessage() {
		Log.d(TAG, "getDebugEcoMessage");
		final String tmpJson = "{\"ecoMessageType\":\"message_id\",\"ecoMessageId\":{\"id1\":12832,\"id2\":12833,\"id3\":12834},\"ecoMessageText\":{\"text1\":\"text1\",\"text2\":\"text2\",\"text3\":\"text3\"}}";
		final Map<String, Object> body = GenericJsonDecoder.decodeToMap(tmpJson);
		final EcoMessage ecoMessage = new EcoMessage(body);
		Log.d(TAG, "getDebugEcoMessage:" + ecoMessage.toString());
		return ecoMessage;
	}
}
