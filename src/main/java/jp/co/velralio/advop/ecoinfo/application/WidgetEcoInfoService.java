/*
 * Keeps a home-screen widget up to date with eco statistics: the paper reduction rate, plus the
 * color usage rate when the machine reports a four-color model. It runs as a sticky foreground
 * service. Widget-provider intents, alarms and the registered receivers reach it on the main
 * thread through onStartCommand and the MyListener callbacks. Those entry points update the shared
 * state (shown flag, auth state, connection flag, cached EcoCount) and post a what-code through
 * tryUpdateWidget to a background HandlerThread. That thread fetches machine config through
 * CatsClient, then auth info, then the eco count through mSsdkClient, and renders text and icons
 * to bitmaps pushed via AppWidgetManager. onCreate must run first, since it builds the manager,
 * component name and handler that every other path uses.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.ecoinfo.R;
import jp.co.velralio.advop.ecoinfo.resource.EcoCount;
import jp.co.velralio.advop.ecoinfo.resource.EcoCountInfo;
import jp.co.velralio.advop.ecoinfo.util.TextViewHelper;
import jp.co.velralio.advop.ecoinfo.wrapper.common.GenericJsonDecoder;

/**
 * エコ情報ウィジェットのServiceクラス。<br/>
 *
 */
public class WidgetEcoInfoService extends Service implements MyListener {

	private static final String TAG = "W_Eco:" + WidgetEcoInfoService.class.getSimpleName();

	/**
	 * Lifecycle codes carried in the INTENT_KEY_LIFECYCLE extra of INTENT_ACTION_LIFECYCLE
	 * intents; onStartCommand reads the extra with a default of -1, so a missing or unknown value
	 * does nothing.
	 */
	public static final int ON_ENABLED = 0;
	public static final int ON_UPDATE = 1;
	public static final int ON_DISABLED = 2;
	public static final String INTENT_ACTION_LIFECYCLE = "INTENT_ACTION_LIFECYCLE";
	public static final String INTENT_KEY_LIFECYCLE = "INTENT_KEY_LIFECYCLE";

	// ウィジェットクリック時のアクション
	public static final String CLICKED_WIDGET = "jp.co.velralio.advop.ecoinfo.CLICKED_WIDGET";

	// 機器問い合わせ用のHandlerメッセージ
	private static final int MSG_REQUEST_UPDATE_FORCE = 1;
	/**
	 * The sub-thread handler treats all three codes the same way. Keeping them distinct only
	 * matters for the hasMessages check in tryUpdateWidget: a pending FORCE request does not
	 * swallow a TIMER or CONNECT request, but two of the same code collapse into one.
	 */
	private static final int MSG_REQUEST_UPDATE_RECEIVED_TIMER= 2;
	private static final int MSG_REQUEST_UPDATE_CONNECT= 3;

	// ウィジェットを配置しているコンポーネント
	private ComponentName mThisWidget = null;
	/**
	 * Set once in onCreate together with mThisWidget; isWidgetShown, hideWidget and
	 * updateWidgetView all dereference it.
	 */
	private AppWidgetManager mAppWidgetManager = null;

	/**
	 * Assigned in onCreate; returned by getService and handed to every receiver's getReceiver call
	 * as the callback target.
	 */
	private static WidgetEcoInfoService mService = null;

	/**
	 * Bound to mHandlerThread's looper, so every sysconfig, auth and eco-count query plus view
	 * rendering runs off the main thread; onDestroy sets it to null.
	 */
	private Handler mSubThreadHandler = null;
	HandlerThread mHandlerThread = null;

	private CatsClient mCatsClient = new CatsClient();
	/**
	 * Created during field initialization, so it belongs to the looper of the thread that
	 * constructs the service; it is passed to each receiver factory.
	 */
	private Handler mReceiveHandler = new Handler();
	private EcoInfoSSDKClient mSsdkClient = null;

	/**
	 * Cached font size for the 4C color-usage title. FONT_SIZE_UNDEFINED makes update4CWidget
	 * measure it again; it is reset on first show, locale change, sysconfig refetch and title
	 * override.
	 */
	private int mNowFontSize = TextViewHelper.FONT_SIZE_UNDEFINED;
	private static final int FONT_SIZE_DEFAULT = 20;

	// Debug変数
	private int updateNum = 0;
	private BroadcastReceiver debugReceiver = null;
	/**
	 * Optional override for the 4C color title, set only by DebugReceiver; a null or empty value
	 * keeps the resource string.
	 */
	private String mColor4cName = null;
	public static final String KEY_TITLE_COLOR_4C_NAME = "TITLE_4C_NAME";
	public static final String TITLE_COLOR_4C = "jp.co.velralio.advop.ecoinfo.TITLE_COLOR_4C";

	// 表示状態
	private volatile boolean mIsShown = false;

	//本体情報。
	private int plotColorModel = COLOR_MODEL_UNDEFINED;
	/**
	 * Values matched against Sysconfig.getPlotColorModel(); any other value is stored as
	 * UNDEFINED, which makes every handler run retry the sysconfig fetch.
	 */
	public static final int COLOR_MODEL_UNDEFINED = -1;
	public static final int COLOR_MODEL_MONO = 0;
	public static final int COLOR_MODEL_4COLOR= 1;
	public static final int COLOR_MODEL_2COLOR = 2;

	//認証状態。
	private int authInfo = AUTH_UNDEFINED;
	/**
	 * UNDEFINED makes the handler request auth info and stop; only onGetAuthInfo, onLogin and
	 * onLogout move it to USER or NO_USER.
	 */
	public static final int AUTH_UNDEFINED = -1;
	public static final int AUTH_USER = 0;
	public static final int AUTH_NO_USER = 1;
	/**
	 * Non-null only while authInfo is AUTH_USER; passed to getEcoCount to fetch that user's
	 * counts.
	 */
	private String mUserID = null;

	//エコ情報
	private EcoCount mEcoCount = null;

	//CatsServerとの接続
	private boolean isCatsConnected = false;

	//初回接続判定変数
	private boolean mIsFirstConnected = false;

	// 仕向地
	public static final String CHANGE_DEST = "jp.co.velralio.advop.ecoinfo.CHANGE_DEST";
	/**
	 * Destination codes; the value comes from sysconfig or CHANGE_DEST, and only DEST_DOM changes
	 * behavior here (the color title string in update4CWidget).
	 */
	public static final String KEY_DEST = "dest";
	public static final int DEST_UNKNOWN = -1;
	public static final int DEST_DOM = 0;
	public static final int DEST_NA = 1;
	public static final int DEST_EU = 2;
	public static final int DEST_CHINA = 3;
	public static final int DEST_TAIWAN = 4;
	public static final int DEST_ASIA = 5;
	private int mDestination = DEST_UNKNOWN;
	
	/**
	 * リソースの生成と初期化を行う
	 */
	@Override
	public void onCreate() {

		Log.i(TAG, "onCreate");
		super.onCreate();

		// 自ServiceがKillされないようにする。
		Notification notification = new Notification();
        // Runs the service in the foreground under notification id 1 so it stays alive with the
        // widget.
        startForeground(1, notification);

		PackageManager pm;
		//ProductIDを取得。
		String productStr = "";
		try {
			pm = getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

			// Reads the integer productId meta-data with a default of 0; if the package lookup
			// fails, productStr keeps its initial value and is still passed to EcoInfoSSDKClient.
			int productId = info.metaData.getInt("productId", 0);
			productStr = String.valueOf(productId);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getProductID failed. " + e);
		}

		// Must be set before registReceivers and before any handler message, because getReceiver
		// and AuthReceiver.getAuthInfo receive it as the listener.
		mService = this;

		// ウィジェットを配置しているコンポーネントを特定する。
		mThisWidget = new ComponentName(getApplicationContext(), WidgetEcoInfo.class);
    	mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

    	//SSDK用クライアントの生成。
    	mSsdkClient= new EcoInfoSSDKClient(productStr);

		// 実際にウィジェットが配置されたかどうかにより表示状態変化
		changeIsShown(isWidgetShown());

		// 機器問い合わせのためのスレッドとHandler。
		mHandlerThread = new HandlerThread("sub");
		// The thread must be started before getLooper(), which otherwise has no looper to return.
		mHandlerThread.start();
        // Each message runs up to three stages in order: sysconfig if the color model is unknown,
        // auth if unknown, then the eco count. It then renders whatever mEcoCount holds. The auth
        // stage can return early and be re-entered later.
        mSubThreadHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "(SUB) handleMessage start.");
				// When the widget is not shown, the message is consumed with no query and no view
				// update.
				if(mIsShown) {
					// While CTL is asleep or CATS is disconnected, all queries are skipped, but
					// the view is still redrawn from the previous mEcoCount.
					if(isEnabledGetInfo()) {

						//本体情報が未取得の場合は、接続後に本体情報を取得。
						if(COLOR_MODEL_UNDEFINED == plotColorModel) {
							//リサイズ文字は再計算を行う。
							mNowFontSize = TextViewHelper.FONT_SIZE_UNDEFINED; //次のupdateWidgetViewで再計算。

							// The fetch runs only while plotColorModel is UNDEFINED, so a
							// successful call happens once and later messages skip it.
							Sysconfig config=null;
							try {
								config = mCatsClient.getSysconfig();
								int pc=config.getPlotColorModel();
								// The destination is stored even when the color model turns out
								// invalid, so CHANGE_DEST stops being ignored after the first
								// successful sysconfig call.
								mDestination = config.getMachine_destination();
								Log.i(TAG, "getSysconfig:" + config.toString());

								switch(pc) {
								case COLOR_MODEL_MONO:
								case COLOR_MODEL_2COLOR:
								case COLOR_MODEL_4COLOR:
									plotColorModel = pc;
									break;
								default:
									Log.w(TAG, "getPlotColorModel:"+pc);
									plotColorModel = COLOR_MODEL_UNDEFINED;
									break;
								}

								Log.i(TAG, "tryUpdateWidget()  CATS connected. PlotColor:"+plotColorModel );
							} catch (IOException e1) {
								// On IOException plotColorModel stays UNDEFINED, so the next
								// message tries again; processing still goes on to the auth stage
								// in this run.
								Log.e(TAG, "getPlotColorModel failed. "+ e1.toString());
							}
						}

						//本体情報がとれるようになった場合はユーザ情報を取得。
						if(AUTH_UNDEFINED == authInfo) {
							// Auth info arrives asynchronously by broadcast. Returning here skips
							// updateWidgetView, and onGetAuthInfo later sets authInfo and posts a
							// FORCE message, so the next run goes straight to the eco-count fetch.
							AuthReceiver ar= AuthReceiver.getReceiver(mReceiveHandler, mService, getApplicationContext());
							ar.getAuthInfo();
							//ユーザ情報はブロードキャストで受け取るため、ここで終了。onGetAuthInfo受け取り後に、再度呼ばれる。
							return;
						} else if(AUTH_USER == authInfo) {
							// A user login fetches that user's counts; NO_USER (including an
							// administrator) passes null.
							mEcoCount = mSsdkClient.getEcoCount(mUserID);
						} else {	//管理者(No_USER）もこちら。
							mEcoCount = mSsdkClient.getEcoCount(null);
						}

					} else {

						//CTLSleep又は、CATS切断時は、前回の結果を使う。
						Log.i(TAG, "update ignore. isCtlSleep:"+ isCtlSleep()+ ",isCatsConnected:"+isCatsConnected);

					}

					// 取得した情報からBitmapを生成してViewに貼り付ける。
					Log.i(TAG, "(SUB) handleMessage update View!");
					// Runs on both branches above; if mEcoCount is still null, updateWidgetView
					// hides the data layout instead of drawing.
					updateWidgetView();

				}
				Log.i(TAG, "(SUB) handleMessage end.");
			}
	    };

	    // レシーバを登録する。
	    registReceivers();

	    //初回の接続フラグを初期化。
	    mIsFirstConnected = false;

	}

	/**
	 * リソースを破棄
	 */
	@Override
	public void onDestroy() {

		Log.i(TAG, "onDestroy");
		super.onDestroy();

		if(null != mHandlerThread) {
			HandlerThread th = mHandlerThread;
			mHandlerThread = null;
			// quit() discards messages still queued on the sub thread; the field is cleared first
			// so the thread is quit only once.
			th.quit();
		}
        mSubThreadHandler = null;

		// レシーバを解除する。
		unregistReceivers();
	}

	/**
	 * バインドされない
	 */
	@Override
	public IBinder onBind(Intent paramIntent) {

		return null;
	}

	/**
	 * startServiceもしくはWidgetProviderからのブロードキャストから呼ばれる。<br/>
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart can deliver a null intent; then nothing is dispatched and the service
		// simply stays started.
		if (intent != null) {
			String action = intent.getAction();

			// ウィジェットのライフサイクル通知
			if (INTENT_ACTION_LIFECYCLE.equals(action)) {
				switch (intent.getIntExtra(INTENT_KEY_LIFECYCLE, -1)) {
				case ON_ENABLED:
					onWidgetEnabled();
					break;
				case ON_UPDATE:
					onWidgetUpdate();
					break;
				case ON_DISABLED:
					onWidgetDisabled();
					break;
				}
			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				onChangeLocale();
			} else if(CLICKED_WIDGET.equals(action)) {
				onClickedWidget();
			} else if (WidgetEcoInfo.ACTION_START_MY_ALARM.equals(action)) {
				onAlarm();
			} else if (WidgetEcoInfo.AUTH_LOGIN_INITIALIZE.equals(action)) {
				onAuthLoginInitialize();
			}
		}


		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then rebuilds all state from scratch.
		return START_STICKY;
	}


	/**
	 * ウィジェットが表示されると呼ばれる。<br/>
	 */
	public void onWidgetEnabled() {

		// No device request is made here; data is fetched later when onCatsConnected or
		// onPowerModeOn posts the first CONNECT message.
		Log.i(TAG, "onWidgetEnabled");


		// 実際にウィジェットが配置されたかどうかにより表示状態変化
		changeIsShown(true);

		// ecoInfoデータ準備中
		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.widgetecoinfo);
		// Hides the data layout so an empty widget is shown until the first successful fetch.
		hideWidget(remoteView);

		// 機器との通信はCATS接続待ちとする。
	}

	/**
	 * ウィジェットが表示中に定期的に呼ばれる。<br/>
	 */
	public void onWidgetUpdate() {

		Log.i(TAG, "onWidgetUpdate. mIsShowm:"+ mIsShown);

		// Ignored while not shown, so no alarm is rescheduled for a widget that was removed.
		if(mIsShown) {
			// アラームを設定する。
			WidgetEcoInfo.setAlarm(getApplicationContext());

			// 機器との通信を要求する。
			tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);
		}
	}

	/**
	 * ウィジェットが表示されなくなると呼ばれる。
	 */
	public void onWidgetDisabled() {

		Log.i(TAG, "onWidgetDisabled");

		// 実際にウィジェットが配置されたかどうかにより表示状態変化
		changeIsShown(false);
	}

	/**
	 * localeが変更されたときに呼ばれる。<br/>
	 */
	public void onChangeLocale() {

		Log.i(TAG, "onChangeLocale");

		//文字列が変わることも考慮して、リサイズ文字は再計算を行う。
		mNowFontSize = TextViewHelper.FONT_SIZE_UNDEFINED; //次のupdateWidgetViewで再計算。
		// Re-renders so resource strings are reloaded in the new locale and the title font is
		// measured against the new text.
		tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);
	}


	/** ウィジェットの背景をクリック時されたときに呼ばれる。<br/>
	 * ecoinfoアプリを起動する。
	 */
	private void onClickedWidget() {

		Log.i(TAG, "onClickedWidget");

		Intent activityIntent = new Intent(getApplicationContext(), EcoInfoActivity.class);
		// NEW_TASK is needed because the activity is started from a Service context, which has no
		// task of its own.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntent.setAction(CLICKED_WIDGET);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(activityIntent);
	}

	/**
	 * アラームでalarm_manaerでマネージするPendingIntent（伝播）を基に呼ばれる。<br/>
	 */
	private void onAlarm() {

		Log.i(TAG, "onAlarm. mIsShowm:"+ mIsShown);

		// The alarm is rescheduled on every firing while shown, which keeps a periodic refresh
		// chain going; once hidden, the chain stops.
		if(mIsShown) {
	            WidgetEcoInfo.setAlarm(getApplicationContext());
	            // アラームは毎回回るのでここのタイミングで再取得させる。
				tryUpdateWidget(MSG_REQUEST_UPDATE_RECEIVED_TIMER);
				// The counter only feeds the synthetic values in getDebugEcoCount.
				updateNum ++;

		} else {
			Log.d(TAG, "ignore onAlarm.");
		}
	}

	/**
	 * 認証の初期化が行われた際に呼ばれる。<br/>
	 */
	public void onAuthLoginInitialize() {

		Log.i(TAG, "onAuthLoginInitialize");

		// アプリを消す。
		closeEcoInfoActivity();

		// Also sends a FORCE message, but authInfo is not reset here, so the handler reuses the
		// current auth state.
		tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);

	}


	/**
	 * レシーバを登録する。<br/>
	 */
	private void registReceivers() {

		Log.i(TAG, "registReceivers");

		IntentFilter filter;

		// 認証Receiver登録。
        AuthReceiver ar = AuthReceiver.getReceiver(mReceiveHandler, mService,  getApplicationContext());
		filter = new IntentFilter();
		filter.addAction(AuthReceiver.CER_SETTING_SYS);
		filter.addAction(AuthReceiver.CER_STATE_SYS);
		// AUTH_LOGIN_INITIALIZE is listened for here as well as being handled by onStartCommand.
		filter.addAction(WidgetEcoInfo.AUTH_LOGIN_INITIALIZE);
        registerReceiver(ar, filter);

        // 電源及び本体状態Receiver登録。
        PowerModeReceiver pmr = PowerModeReceiver.getReceiver(mReceiveHandler, mService);

        filter = new IntentFilter();
        filter.addAction(PowerModeReceiver.POWER_MODE_RESULT);
        registerReceiver(pmr, filter);

        // CATSサーバ接続通知Receiver登録。
        NetworkReceiver nr = NetworkReceiver.getReceiver(mReceiveHandler, mService);
        filter = new IntentFilter();
        filter.addAction(NetworkReceiver.CATS_CONNECTED);
        registerReceiver(nr, filter);

        // パネル状態Receiver登録。
        PanelStateReceiver psr = PanelStateReceiver.getReceiver(mReceiveHandler, mService);
        filter = new IntentFilter();
        filter.addAction(PanelStateReceiver.PANEL_STATE_RESULT);
        registerReceiver(psr, filter);


		// デバッグ用Receiver登録
		debugReceiver = new DebugReceiver();
		filter = new IntentFilter();
		filter.addAction(TITLE_COLOR_4C);
		filter.addAction(CHANGE_DEST);
		registerReceiver(debugReceiver, filter);

	}

	/**
	 * レシーバを解除する。<br/>
	 */
	private void unregistReceivers() {

		Log.i(TAG, "unregistReceivers");

		// Each receiver is looked up again through the same getReceiver call used during
		// registration, so unregistering matches only when those calls hand back the registered
		// instance.
		unregisterReceiver(AuthReceiver.getReceiver(mReceiveHandler, mService, getApplicationContext()));
        unregisterReceiver(PowerModeReceiver.getReceiver(mReceiveHandler, mService));
        unregisterReceiver(NetworkReceiver.getReceiver(mReceiveHandler, mService));
		unregisterReceiver(PanelStateReceiver.getReceiver(mReceiveHandler, mService));
		unregisterReceiver(debugReceiver);

	}

	/**
	 * ウィジェットが表示されているかを返す
	 */
	public boolean isWidgetShown() {
		// Counts the live instances of the WidgetEcoInfo provider; any positive count means at
		// least one widget is on screen.
		int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(mThisWidget);
		if(appWidgetIds.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 表示状態を変える
	 */
	private void changeIsShown(boolean isShown) {

		Log.i(TAG, "changeIsShown. "+mIsShown + " -> "+ isShown);

		// 初回ならフォントサイズの再取得を要求する。
		if(!mIsShown && isShown) {
			// Only a hidden-to-shown transition forces a font measurement; staying shown keeps the
			// cached size.
			mNowFontSize = TextViewHelper.FONT_SIZE_UNDEFINED;
		}
		mIsShown = isShown;
	}

	/**
	 * CtlSleepかを取得する。
	 */
	public boolean isCtlSleep() {

        // Delegates to the power-mode receiver, which holds the last reported CTL sleep state.
        return PowerModeReceiver.getReceiver(mReceiveHandler, mService).isCTLSleep();

	}

	/**
	 * Activityを消す。ユーザが変わる場合は画面もリセットさせる。
	 */
	private void closeEcoInfoActivity() {

		// Broadcast that EcoInfoActivity listens for, so the open activity closes when the user
		// changes.
		Intent it= new Intent(EcoInfoActivity.CLOSE_ECO_INFO_ACTIVITY);
		Log.i(TAG, "sendBroadcast:" + EcoInfoActivity.CLOSE_ECO_INFO_ACTIVITY);
		sendBroadcast( it );

	}

	public static WidgetEcoInfoService getService(){
		return mService;
	}

	public int getAuthInfo() {
		return authInfo;
	}

	public EcoCount getEcoCount(){
		return mEcoCount;
	}

	public int getPlotColorModel() {
		return plotColorModel;
	}

	public int getDestination() {
		return mDestination;
	}

	public String getUserID() {
		return mUserID;
	}

	/**
	 * 機器と通信をして情報を取得する必要がる場合に、Handlerにメッセージを突っ込む
	 */
	private void tryUpdateWidget(int what) {

		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.widgetecoinfo);
		// Sleeping with nothing cached leaves nothing to draw, so the widget is hidden and no
		// message is posted. Sleeping with cached data still posts, and the handler redraws the
		// old values.
		if (isCtlSleep() && null == mEcoCount) {
			Log.w(TAG, "tryUpdateWidget failed. isSleep:"+isCtlSleep() + ", mEcoCount:"+ mEcoCount);

			hideWidget(remoteView);
			return;
		}

		// 表示中で、同じ要求が未処理でなければ
		if(mIsShown) {
			// Posts only if the same what-code is not already queued, so bursts of identical
			// triggers cause at most one pending query.
			if(!mSubThreadHandler.hasMessages(what)) {
				mSubThreadHandler.sendEmptyMessage(what);
			}
		}

	}

	/**
	 * ecoinfoの評価値を表示する。
	 * カラーモードにより1色と4色を表示する。
	 */
	private void updateWidgetView() {

		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.widgetecoinfo);
		// A null mEcoCount happens before the first fetch and right after login or logout clear
		// it.
		if (null == mEcoCount) {
			Log.w(TAG, "updateWidgetView failed. mEcoCount:"+ mEcoCount);

			hideWidget(remoteView);
			return;
		}

		// 背景表示。
		Log.d(TAG, "VISIBLE: w_sys_back_widgeteco");
		// Both the background and the data layout are made visible here, because hideWidget may
		// have hidden the data layout earlier.
		remoteView.setViewVisibility(R.id.w_sys_back_widgeteco, View.VISIBLE);

		Log.d(TAG, "VISIBLE: w_layout_ecoinfo");
		remoteView.setViewVisibility(R.id.w_layout_ecoinfo, View.VISIBLE);

		Log.i(TAG, "updateWidgetView. mEcoCount:"+ mEcoCount);

		// MONO and 2COLOR share the single-value layout; only 4COLOR shows the color usage row.
		switch(plotColorModel) {
		case COLOR_MODEL_MONO:
		case COLOR_MODEL_2COLOR:
			update1CWidget(remoteView);
			break;
		case COLOR_MODEL_4COLOR:
			update4CWidget(remoteView);
			break;
		default:
			Log.w(TAG, "tryUpdateWidget failed. invalid colorMode:"+plotColorModel);
			hideWidget(remoteView);
			break;
		}


		// ウィジェットをクリックするとエコ情報ページを起動する。
		Intent intent = new Intent();
		intent.setAction(CLICKED_WIDGET);
		// Request code 0 and flags 0; the broadcast carries CLICKED_WIDGET, which reaches
		// onClickedWidget through the provider.
		PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		remoteView.setOnClickPendingIntent(R.id.w_sys_back_widgeteco, pIntent);


		// ウィジェットの表示を変更する。
		mAppWidgetManager.updateAppWidget(mThisWidget, remoteView);
		Log.d(TAG, "mAppWidgetManager.updateAppWidget");
	}

	/**
	 *	mEcoCountからview(4C)へ値を設定する
	 *	失敗時falseを返す。
	 */
	private boolean update4CWidget(RemoteViews remoteView) {

		Log.d(TAG, "INVISIBLE: w_layout_ecoinfo_1C");
		// Only one of the 1C and 4C sub-layouts is visible at a time; update1CWidget does the
		// opposite pair.
		remoteView.setViewVisibility(R.id.w_layout_ecoinfo_1C, View.INVISIBLE);
		Log.d(TAG, "VISIBLE: w_layout_ecoinfo_4C");
		remoteView.setViewVisibility(R.id.w_layout_ecoinfo_4C, View.VISIBLE);

		String str;
		// タイトル
        str= getResources().getString(R.string.eco_paperreduction);
		// The title uses the fixed default size in a 160-pixel-wide bitmap; only the color title
		// below uses the measured size.
		remoteView.setImageViewBitmap(R.id.w_title_paper_reduction_4C, getShadow1TextImage(str, FONT_SIZE_DEFAULT, 160, HEIGHT_TITLE, Paint.Align.LEFT) );

		// Pixel sizes for the value bitmaps; fontSizeTitle is also the fallback when font
		// measurement fails.
		final int fontSizePaper = 36;
		final int fontSizeColor = 36;
		final int fontSizeTitle = 20;
		final int widthValue = 100;
		final int heightValue = 36;

			boolean ret=true;


			//nullチェック
			if(null != mEcoCount) {
				// The paper reduction and color usage rates read from this object are whole
				// percentages turned into text such as "35%".
				EcoCountInfo nowCount = mEcoCount.getEcoCount(); // 最新値を取得

				if(null != nowCount) {

					final int valuePaper = nowCount.getPaperReduceRate();
					final int valueColor = nowCount.getColorRate();


					//ペーパーリダクション
					str = String.valueOf(valuePaper) + "%";
					Log.d(TAG, "valuePaper:"+ str);
					remoteView.setImageViewBitmap(R.id.w_value_paper_reduction_4C, getShadow1TextImage(str, fontSizePaper, widthValue, heightValue, Paint.Align.RIGHT) );
					// ペーパーリダクション画像の付与。
					boolean result=setTreeIcon(remoteView, valuePaper, COLOR_MODEL_4COLOR);
					// The domestic destination uses the full-color label; all others, including
					// DEST_UNKNOWN, use the generic color-use label.
					if(DEST_DOM == mDestination) {
						//カラー利用率(フルカラー)
						str = getResources().getString(R.string.announce_bt_full_color);

					} else {
						//カラー利用率(カラー)
						str = getResources().getString(R.string.eco_coloruse);
					}

					if(mColor4cName != null && mColor4cName.length() != 0) {
						str = mColor4cName;
					}
					// Measured once and reused until something resets mNowFontSize, so changing
					// the title text without a reset would keep the old size.
					if(TextViewHelper.FONT_SIZE_UNDEFINED == mNowFontSize) {
						mNowFontSize = TextViewHelper.getFontSize(str, WIDTH_TITLE_COLOR_4C, fontSizeTitle);
						//計算失敗時は、デフォルトの20に戻す。
						if(TextViewHelper.FONT_SIZE_UNDEFINED == mNowFontSize) {
							Log.w(TAG, "getFontSize failed. size->"+fontSizeTitle);
							mNowFontSize = fontSizeTitle;
						}
					}


					remoteView.setImageViewBitmap(R.id.w_title_eco_color_4C, getShadow1TextImage(str, mNowFontSize, WIDTH_TITLE_COLOR_4C, HEIGHT_TITLE, Paint.Align.LEFT) );

					//カラー利用率
					str = String.valueOf(valueColor) + "%";
					Log.d(TAG, "valueColor:"+ str);
					remoteView.setImageViewBitmap(R.id.w_value_eco_color_4C, getShadow1TextImage(str, fontSizeColor, widthValue, heightValue, Paint.Align.RIGHT));
					// color画像の設定
					boolean colorResult=setColorIcon(remoteView, valueColor);
					// Icon failures only hide the icon views; the value texts drawn above stay
					// visible.
					if(!result || !colorResult) {
						Log.w(TAG, "update4CWidget failed. setTreeResult:"+ result +", setColorResult:"+ colorResult);
						ret = false;
					}
	        	} else {
	        		Log.w(TAG, "update4CWidget failed. mEcoCount:"+ mEcoCount +", nowCount:"+nowCount);
	        		ret = false;
	        	}

			}else {
	        	Log.w(TAG, "update4CWidget failed. mEcoCount:"+ mEcoCount);
	        	ret = false;

			}

			return ret;
	}

	/**
	 *	mEcoCountからview(1C)へ値を設定する
	 *	失敗時falseを返す。
	 */
	private boolean update1CWidget(RemoteViews remoteView) {

		Log.d(TAG, "VISIBLE: w_layout_ecoinfo_1C");
		// The mirror of update4CWidget: the 1C layout is shown and the 4C layout is hidden.
		remoteView.setViewVisibility(R.id.w_layout_ecoinfo_1C, View.VISIBLE);
		Log.d(TAG, "INVISIBLE: w_layout_ecoinfo_4C");
		remoteView.setViewVisibility(R.id.w_layout_ecoinfo_4C, View.INVISIBLE);

		String str;
		// タイトル
        str= getResources().getString(R.string.eco_paperreduction);
		remoteView.setImageViewBitmap(R.id.w_title_paper_reduction_1C, getShadow1TextImage(str, FONT_SIZE_DEFAULT, 160, HEIGHT_TITLE, Paint.Align.LEFT) );

		final int fontSizePaper = 36;
		final int widthValue = 100;
		final int heightValue = 36;

			boolean ret=true;


			//nullチェック
			if(null != mEcoCount) {
				EcoCountInfo nowCount = mEcoCount.getEcoCount(); // 最新値を取得

				if(null != nowCount) {

					final int valuePaper = nowCount.getPaperReduceRate();

					//ペーパーリダクション
					str = String.valueOf(valuePaper) + "%";
					remoteView.setImageViewBitmap(R.id.w_value_paper_reduction_1C, getShadow1TextImage(str, fontSizePaper, widthValue, heightValue, Paint.Align.RIGHT) );
					// ペーパーリダクション画像の付与。
					boolean result=setTreeIcon(remoteView, valuePaper, COLOR_MODEL_MONO);
					if(!result) {
						Log.w(TAG, "update1CWidget failed. setTreeResult:"+ result);
						ret = false;
					}
					
	        	} else {
	        		Log.w(TAG, "update1CWidget failed. mEcoCount:"+ mEcoCount +", nowCount:"+nowCount);
        			ret = false;
	        	}

			} else {
	        	Log.w(TAG, "update1CWidget failed. mEcoCount:"+ mEcoCount );
	        	ret = false;

			}

			return ret;
	}
	/**
	 *	ウィジェットを隠す
	 */
	private void hideWidget(RemoteViews view) {

		Log.i(TAG, "hideWidget");
		// pending中は非表示+一応更新しておく。
		Log.d(TAG, "INVISIBLE: w_layout_ecoinfo");
		// Only the data layout is hidden; the background keeps whatever visibility the widget had
		// before.
		view.setViewVisibility(R.id.w_layout_ecoinfo, View.INVISIBLE);

		// Pushed immediately, so every hide path updates the widget on screen.
		mAppWidgetManager.updateAppWidget(mThisWidget, view);
		Log.d(TAG, "mAppWidgetManager.updateAppWidget");
	}

	/**
	 *	paper reductionの木アイコンを設定する。
	 *	成功可否を返す。
	 */
	private boolean setTreeIcon(RemoteViews view, int rate, int colorModel) {

		boolean result = false;

		// Five images in ascending order; getIconId maps a rate to one of these positions.
		List<Integer> ecoTreeViewList = new ArrayList<Integer>();
		ecoTreeViewList.add(R.drawable.sys_icon_widgetecotree_01);
		ecoTreeViewList.add(R.drawable.sys_icon_widgetecotree_02);
		ecoTreeViewList.add(R.drawable.sys_icon_widgetecotree_03);
		ecoTreeViewList.add(R.drawable.sys_icon_widgetecotree_04);
		ecoTreeViewList.add(R.drawable.sys_icon_widgetecotree_05);

		int idIndex = getIconId(ecoTreeViewList, rate);
		// A negative index means the rate was below zero; both tree views are hidden, since the
		// caller's color model is not consulted on this path.
		if(0 > idIndex) {
			Log.d(TAG, "INVISIBLE: w_layout_ecoinfo_4C");
			view.setViewVisibility(R.id.w_icon_paper_reduction_4C, View.INVISIBLE);
			Log.d(TAG, "INVISIBLE: w_layout_ecoinfo_1C");
			view.setViewVisibility(R.id.w_icon_paper_reduction_1C, View.INVISIBLE);
			return false;
		}

		try {
			// Resources.NotFoundException is caught below; in that case both tree views are hidden
			// and false is returned.
			Bitmap bm_tree = ((BitmapDrawable)getResources().getDrawable(ecoTreeViewList.get(idIndex)) ).getBitmap();

			switch(colorModel) {
			case COLOR_MODEL_MONO:
			case COLOR_MODEL_2COLOR:
				view.setImageViewBitmap(R.id.w_icon_paper_reduction_1C, bm_tree);
				Log.d(TAG, "INVISIBLE: w_icon_paper_reduction_4C");
				Log.d(TAG, "VISIBLE: w_icon_paper_reduction_1C");
				view.setViewVisibility(R.id.w_icon_paper_reduction_4C, View.INVISIBLE);
				view.setViewVisibility(R.id.w_icon_paper_reduction_1C, View.VISIBLE);
				result= true;
				break;

			case COLOR_MODEL_4COLOR:
				view.setImageViewBitmap(R.id.w_icon_paper_reduction_4C, bm_tree);
				Log.d(TAG, "VISIBLE: w_icon_paper_reduction_4C");
				Log.d(TAG, "INVISIBLE: w_icon_paper_reduction_1C");
				view.setViewVisibility(R.id.w_icon_paper_reduction_4C, View.VISIBLE);
				view.setViewVisibility(R.id.w_icon_paper_reduction_1C, View.INVISIBLE);
				result= true;
				break;
			// An unknown color model hides both views and returns false without touching any
			// image.
			default:
				Log.d(TAG, "INVISIBLE: w_icon_paper_reduction_4C");
				Log.d(TAG, "INVISIBLE: w_icon_paper_reduction_1C");
				view.setViewVisibility(R.id.w_icon_paper_reduction_4C, View.INVISIBLE);
				view.setViewVisibility(R.id.w_icon_paper_reduction_1C, View.INVISIBLE);
				break;
			}

		}catch(Resources.NotFoundException e) {
			//アイコンがとれない場合非表示にして、処理は継続。
			Log.e(TAG, "setTreeIcon failed. rate:"+rate+", colorMode:"+colorModel+",index:"+idIndex);
			Log.e(TAG, e.toString());
			Log.d(TAG, "INVISIBLE: w_icon_paper_reduction_4C");
			Log.d(TAG, "INVISIBLE: w_icon_paper_reduction_1C");
			view.setViewVisibility(R.id.w_icon_paper_reduction_4C, View.INVISIBLE);
			view.setViewVisibility(R.id.w_icon_paper_reduction_1C, View.INVISIBLE);
		}

		return result;

	}

	/**
	 *	color利用率のグラフアイコンを設定する。
	 *	成功失敗を返す。
	 */
	private boolean setColorIcon(RemoteViews view, int rate) {

		boolean result=false;

		// Same five-step scale as the tree icons, applied to the color usage rate.
		List<Integer> colorGraphViewList = new ArrayList<Integer>();
		colorGraphViewList.add(R.drawable.sys_icon_wizecocolourutilization_01);
		colorGraphViewList.add(R.drawable.sys_icon_wizecocolourutilization_02);
		colorGraphViewList.add(R.drawable.sys_icon_wizecocolourutilization_03);
		colorGraphViewList.add(R.drawable.sys_icon_wizecocolourutilization_04);
		colorGraphViewList.add(R.drawable.sys_icon_wizecocolourutilization_05);

		int idIndex = getIconId(colorGraphViewList, rate);
		// Only the 4C color icon exists, so it is the only view hidden here.
		if(0 > idIndex) {
			Log.d(TAG, "INVISIBLE: w_icon_eco_color_4C");
			view.setViewVisibility(R.id.w_icon_eco_color_4C, View.INVISIBLE);
			return false;
		}
		try {
			Bitmap bm_color = ((BitmapDrawable)getResources().getDrawable(colorGraphViewList.get(idIndex)) ).getBitmap();
			view.setImageViewBitmap(R.id.w_icon_eco_color_4C, bm_color);
			Log.d(TAG, "VISIBLE: w_icon_eco_color_4C");
			view.setViewVisibility(R.id.w_icon_eco_color_4C, View.VISIBLE);
			result =true;

		}catch(Resources.NotFoundException e) {
			//こっちは非表示にするだけでいい。
			Log.e(TAG, "setColorIcon failed. rate:"+rate+",index:"+idIndex);
			Log.d(TAG, "INVISIBLE: w_icon_eco_color_4C");
			view.setViewVisibility(R.id.w_icon_eco_color_4C, View.INVISIBLE);
			Log.e(TAG, e.toString());
		}

		return result;
	}


	/**
	 *	ecoinfoの値から対応するリソースID格納Listインデックスを返す。
	 *	失敗した場合は-1を返す。
	 */
	private int getIconId(List<Integer> list, int rate) {

		int result = -1;
		// With list null, -1 is returned, and callers treat that the same as an out-of-range rate.
		if(null == list) {
			Log.e(TAG, "getIconId failed. list:null, rate:"+rate);
			return result;
		}

		int imageNum = list.size();
		// With 5 images each step covers 20%. For a rate of 45 the checks are 45>=0, 45>=20,
		// 45>=40 and then 45<60, so the index is 2. A rate of 100 or more gives 4; a negative rate
		// gives -1. An empty list gives -1 because the loop never runs.
		float one_scale_value= 100.0f / imageNum; //一つの目盛り当たり、何%が入ってくるか。

		for(int i=0; i<imageNum; i++){
			// Thresholds rise with i, so the first failing comparison ends the search and result
			// holds the last step reached.
			if(rate >= (i*one_scale_value) ) {
				result = i;
			} else {
				break;
			}
		}

		return result;

	}

	/**
	 * Pixel size of the 4C color title bitmap, also used as the width limit when measuring its
	 * font size.
	 */
	private static final int WIDTH_TITLE_COLOR_4C = 170;
	private static final int HEIGHT_TITLE = 20;
	/**
	 * 表示用テキストのBitmap画像を生成する。<br/>
	 */
    private Bitmap getShadow1TextImage(String text, int size, int width, int height, Paint.Align align) {

        // The outline is drawn with this stroke width, and the bitmap height is padded by the same
        // amount so the outline is not clipped.
        int strokewidth = 4; //縁文字のサイズ。

    	// 縁の分だけ高さに余白を追加。
        final Bitmap myBitmap = Bitmap.createBitmap(width, height + strokewidth, Bitmap.Config.ARGB_8888 );
        final Canvas myCanvas = new Canvas(myBitmap);

        Paint paint = new Paint();
        paint.setTextSize(size);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float draw_origin_x=0;
        float draw_origin_y=0;

        // 揃え位置に応じて描画の基準X座標を決める。
        if(Paint.Align.CENTER == align) {
        	// The x origin pairs with setTextAlign below: RIGHT anchors the text end at the bitmap
        	// width, CENTER at its middle, LEFT at zero.
        	draw_origin_x = width/2;
        } else if(Paint.Align.RIGHT == align){
        	draw_origin_x = width;
        } else if(Paint.Align.LEFT == align){
        	draw_origin_x = 0;
        }

        // Baseline is height minus descent, raised by half the spare height, using integer
        // division. For height 20 and size 17 the offset is 1, so y = 19 - descent; when size
        // exceeds height the offset becomes negative and lowers the text.
        draw_origin_y = height - fm.descent - ((height - size)/2);

        // 縁取りを描画してから、その上に文字本体を上書き描画する。
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(align);
        // First pass draws a translucent black outline; the second pass fills white text on top,
        // giving a shadowed edge.
        paint.setColor(0x73000000);
        paint.setStrokeWidth(strokewidth);
        paint.setStyle(Paint.Style.STROKE);
        myCanvas.drawText(text, draw_origin_x, draw_origin_y, paint);

        paint.setStrokeWidth(0);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        myCanvas.drawText(text, draw_origin_x, draw_origin_y, paint);

        return myBitmap;
    }


    /***
     * デバッグ用のEcoCount情報を返す。
     * @return
     */
    private EcoCount getDebugEcoCount() {

    	Log.d(TAG, "getDebugEcoCount");
    	// Synthetic rates cycle with the alarm counter: updateNum 3 gives colorRate 30 and
    	// paperReduceRate 35, while updateNum 10 wraps to 0 and 5.
    	int colorRate = (updateNum*10)%100;
    	int paperReduceRate = ((updateNum*10)+5)%100;

    	String tmpJson = "{" +
				"\"ecoCount\":" +
					"{" +
						"\"totalPage\": 123456," +
						"\"colorPage\": 333331," +
						"\"duplexSheet\": 1235," +
						"\"combinePage\": 111131,"+
						"\"colorRate\": "+String.valueOf(colorRate)+"," +
						"\"duplexRate\": 33," +
						"\"combineRate\": 100," +
						"\"paperReduceRate\": "+String.valueOf(paperReduceRate)+"," +
						"\"countStart\": \"2014-07-22\", " +
						"\"countEnd\": \"2014-08-21\" " +
					"}," +
				"\"ecoHist\":" +
					"{" +
						"\"totalPageLatest\": 7777," +
						"\"colorPageLatest\": 333317," +
						"\"duplexSheetLatest\": 122," +
						"\"combinePageLatest\": 4551," +
						"\"colorRateLatest\": 55," +
						"\"duplexRateLatest\": 20," +
						"\"combineRateLatest\": 80," +
						"\"paperReduceRateLatest\": 30, " +
						"\"countStartLatest\": \"2014-06-22\"," +
						"\"countEndLatest\": \"2014-07-21\"" +
					"}" +
				"}";

    	// The JSON string is parsed into a map and wrapped in an EcoCount, the same type the
    	// handler stores in mEcoCount.
    	Map<String, Object> body = GenericJsonDecoder.decodeToMap(tmpJson);
    	if(null != body) {
    		Log.d(TAG,"body:"+body);
    	}
    	EcoCount ec = new EcoCount(body);
		Log.d(TAG, "getDebugEcoCount:"+ec.toString());

    	return ec;
    }

    /**
     * 情報の通信を行っても良い状態か判定する。
     * CTL側のsleep状態とCATS接続接断状態を参照。
     * @return 可否を返却。
     */
    private boolean isEnabledGetInfo() {

    	// Both conditions must hold: the CTL is awake and the CATS connection flag is set. The
    	// flag is set by onCatsConnected and cleared by onPanelSleep.
    	if(isCtlSleep() || !isCatsConnected) {
    		return false;
    	}
    	return true;
    }

    /**
     * デバッグ用Receiver。<br/>
     */
	public class DebugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String act = intent.getAction();

			Log.d(TAG, "DebugReceiver.onReceive:" + act);

			// 4Cタイトルを変更する
			if(TITLE_COLOR_4C.equals(act)){
				// Any non-empty extra replaces the 4C color title; a null or empty extra goes back
				// to the resource string.
				mColor4cName = intent.getStringExtra(KEY_TITLE_COLOR_4C_NAME);
		        //ユーザタイトル変更時点でフォントサイズ取得の必要あり。
				mNowFontSize = TextViewHelper.FONT_SIZE_UNDEFINED;

				Log.d(TAG, "mColor4cName:" + mColor4cName);

				tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);

			} else if (CHANGE_DEST.equals(act)) {
				// Destination changes are ignored until sysconfig has supplied a real destination.
				if (DEST_UNKNOWN == mDestination) {
					Log.d(TAG, "ignore mDestination:" + "DEST_UNKNOWN");
				} else {
					// A missing extra keeps the current destination, but still triggers a redraw.
					int dest = intent.getIntExtra(KEY_DEST, mDestination);
					Log.d(TAG, "mDestination " + mDestination + " -> " + dest);
					mDestination = dest;
					tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);
				}
			}
		}
	}

	/**
	 * 以下、各イベントのコールバック処理。
	 */
    @Override
    public void onCatsConnected() {

      Log.i(TAG, "onCatsConnected");
      // Set before the check below so isEnabledGetInfo can pass when the CTL is awake.
      isCatsConnected = true;

      // Only the first time fetching becomes possible does this trigger an immediate query; later
      // reconnects rely on alarms and other FORCE triggers.
      if(isEnabledGetInfo()){
    	  //初回接続時のみ通信を行う。
    	  if(!mIsFirstConnected) {
    		  // Shared with onPowerModeOn; whichever callback first finds fetching possible claims
    		  // the initial request.
    		  mIsFirstConnected = true;
    		  if(mIsShown) {
    			  tryUpdateWidget(MSG_REQUEST_UPDATE_CONNECT);
    		  }
    	  }
      }

    }

    /**
     * パワーオフ時の通知。
     * 処理は何もなし。
     */
    @Override
    public void onPowerModeOff() {

      // isCatsConnected is left unchanged here, so power-off alone does not block fetching.
      Log.i(TAG, "onPowerModeOff");

    }
    @Override
    public void onPowerModeOn() {

      Log.i(TAG, "onPowerModeOn");

      // Same first-connect logic as onCatsConnected, but the connection flag is not set here; it
      // only succeeds if CATS already reported a connection.
      if(isEnabledGetInfo()){
    	  //初回接続時のみ通信を行う。
    	  if(!mIsFirstConnected) {
    		  mIsFirstConnected = true;
    		  if(mIsShown) {
    			  tryUpdateWidget(MSG_REQUEST_UPDATE_CONNECT);
    		  }
    	  }
      }

    }
    @Override
    public void onPanelSleep() {

      Log.i(TAG, "onPanelSleep");
      // Blocks fetching until the next onCatsConnected. mIsFirstConnected is not reset, so that
      // reconnect will not post an immediate query.
      isCatsConnected = false;

    }
    @Override
    public void onPanelAwake() {

      // Fetching is not re-enabled here; that waits for onCatsConnected.
      Log.i(TAG, "onPanelAwake");

    }

    @Override
    public void onGetAuthInfo(boolean isUser, String userId) {

      // Answer to the request made in the handler's auth stage; fills authInfo so the follow-up
      // message skips that stage.
      Log.i(TAG, "onGetAuthInfo");

      //ログインしているユーザを設定。
      if(isUser) {
    	  authInfo = AUTH_USER;
    	  mUserID = userId;
      } else {
    	  authInfo = AUTH_NO_USER;
    	  mUserID = null;
      }

      if(mIsShown) {
	      //ユーザ情報取得後ウィジェットを再取得。
	      WidgetEcoInfo.setAlarm(getApplicationContext());
	      // The alarm is rescheduled, and a FORCE message is posted so the eco count for the new
	      // auth state is fetched.
	      tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);
      }

    }
    @Override
    public void onLogin(boolean isUser, String userId) {

      Log.i(TAG, "onLogin");

      // Clearing the cache keeps the previous user's counts from being shown; until a new fetch
      // succeeds, redraws hide the data layout.
      mEcoCount = null;

      //ログインしているユーザを設定。
      if(isUser) {
    	  authInfo = AUTH_USER;
    	  mUserID = userId;
      } else {
    	  authInfo = AUTH_NO_USER;
    	  mUserID = null;
      }

      if(mIsShown) {
    	  // アプリを消す。
    	  closeEcoInfoActivity();
    	  //ログイン後ユーザ情報を取得。
    	  WidgetEcoInfo.setAlarm(getApplicationContext());
    	  tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);

      }

    }
    @Override
    public void onLogout() {

      Log.i(TAG, "onLogout");

      // Logout is recorded directly as NO_USER rather than UNDEFINED, so the next fetch asks for
      // the shared counts without another auth request.
      mEcoCount = null;
      authInfo = AUTH_NO_USER;
      mUserID = null;

      if(mIsShown) {
    	  // アプリを消す。
    	  closeEcoInfoActivity();

    	  // ログアウト後ユーザ情報を取得。
    	  WidgetEcoInfo.setAlarm(getApplicationContext());
    	  tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);

      }

    }




}
