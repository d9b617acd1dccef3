/*
 * Tracks, for nine login roles, whether each role's restriction is configured and whether it is
 * currently lifted, using two broadcast replies, and turns that into login states for listeners.
 * Requests go out as ordered broadcasts with this receiver as the result receiver. onReceive
 * parses the setting reply and the state reply into nowAuthInfo, and once both have arrived
 * setAuthSetting derives each role's AuthSetting. notifyAuthInfoGet then either answers a pending
 * getAuthInfo request or compares nowAuthInfo with the snapshot preAuthInfo to raise login or
 * logout callbacks on the handler thread. The current states are then copied into the snapshot, so
 * the next comparison sees only new changes.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * The single shared instance lives in the static mReceiver. The constructor overwrites it, so
 * constructing another instance directly replaces the one that getReceiver hands out.
 */
public class AuthReceiver extends MyBroadcastReceiver {

    //logcat用
    private static final String TAG = "W_Eco:" + AuthReceiver.class.getSimpleName();

    //Action
    //受信
    public static final String CER_SETTING_SYS = "jp.co.velralio.advop.auth.CER_SETTING_SYS";
    public static final String CER_STATE_SYS = "jp.co.velralio.advop.auth.CER_STATE_SYS";
    //送信
    public static final String CER_SETTING_ASK = "jp.co.velralio.advop.auth.CER_SETTING_ASK";
    public static final String CER_STATE_ASK = "jp.co.velralio.advop.auth.CER_STATE_ASK";

    /**
     * Role indices 0 to 8 address nowAuthInfo, preAuthInfo and authName, and bit n of
     * limit_func_sys belongs to index n. AUTH_NO_LOGIN lies outside that range and is never used
     * as an index here.
     */
    public static final int AUTH_ADMIN = 0;
    public static final int AUTH_USER_ADMIN = 1;
    public static final int AUTH_DOC_ADMIN = 2;
    public static final int AUTH_NETWORK_ADMIN = 3;
    public static final int AUTH_USER = 4;
    public static final int AUTH_SUPER = 5;
    public static final int AUTH_SERVICE = 6;
    public static final int AUTH_CHEETAH_SERVICE = 7;
    public static final int AUTH_DESIGNER = 8;
    public static final int AUTH_NO_LOGIN = -1;

    //インスタンス
    private static AuthReceiver mReceiver = null;

    //ログイン状態
    public class AuthInfo {

        /**
         * isCheck comes from the setting reply and isLimit from the state reply; status is derived
         * from both by judgeAuthState.
         */
        public String name;
        public AuthSetting status;
        public boolean isCheck;
        public boolean isLimit;

        public AuthInfo() {
            name = "undefined";
            status = AuthSetting.UNDEFINED;
            isCheck = false;
            isLimit = true;
        }
    }

    /**
     * UNDEFINED holds only until the first judgment. NO_SETTING means the role's bit is clear in
     * the setting reply, NO_LOGIN means it is set but the role is still limited, and LOGIN means
     * it is set and no longer limited.
     */
    public enum AuthSetting {
        UNDEFINED, NO_SETTING, NO_LOGIN, LOGIN
    }

    /**
     * The order must match the AUTH_ constants, because initialize names entry i with authName[i].
     * There must be exactly nine names for the nine-entry arrays.
     */
    private String[] authName = {
        "admin",
        "userAdmin",
        "docAdmin",
        "networkAdmin",
        "user",
        "super",
        "service",
        "cheetahService",
        "designer"};

    Context context = null;
    //ログイン判断のためのクラス変数
    private AuthInfo[] nowAuthInfo = null;
    /**
     * Snapshot of the states last reported to listeners, compared with nowAuthInfo to detect login
     * and logout transitions.
     */
    private AuthInfo[] preAuthInfo = null;
    /**
     * Each flag is true once its reply has been applied since the last matching request or
     * initialize. setAuthSetting judges only when both flags are true.
     */
    private boolean isGetCerStateSys = false;
    private boolean isGetCerSettingSys = false;
    //認証状態切り替え
    private static final int CHANGE_LOGIN = 0;
    private static final int CHANGE_LOGOUT = 1;
    private static final int CHANGE_OTHER = 2;

    /**
     * Set by getAuthInfo, so the next completed judgment answers with onGetAuthInfo instead of
     * sending change notifications.
     */
    private boolean isAuthReq = false;
    /**
     * Holds the user_id from the latest state reply and is passed to listeners; it is null until a
     * state reply arrives.
     */
    private String userID = null;
    
    /**
     * コンストラクタ
     *
     * @param handler
     *            Handler
     * @param listener
     *            MyListener
     * @param context
     *            Context
     */
    public AuthReceiver(Handler handler, MyListener listener, Context context) {
        super(handler, listener);
        Log.d(TAG, "new AuthReceiver");
        this.context = context;

        // Assigned before initialize, so the ask methods use this instance as the result receiver.
        mReceiver = this;
        initialize();
    }

    /**
     * シングルトンなレシーバーのインスタンスを返します。
     *
     * @param handler
     *            Handler
     * @param listener
     *            MyListener
     * @param context
     *            Context
     * @return mReceiver AuthReceiver
     */
    public static AuthReceiver getReceiver(Handler handler, MyListener listener,
            Context context) {
        // When an instance already exists, the handler and context passed in are ignored and only
        // the listener is registered.
        if (mReceiver == null) {
            mReceiver = new AuthReceiver(handler, listener, context);
        } else {
            setListener(listener);
            boolean setResult = setListener(listener);
            Log.i(TAG, "getReceiver:AuthReceiver setListener:" + setResult);
        }
        return mReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive() : " + action);
        // The ASK actions reach this method because this receiver is the final result receiver of
        // its own ordered broadcasts. The reply data is then in the result extras filled in by
        // earlier receivers. getResultExtras(false) yields null when none were set, and the
        // setters log and drop that case.
        if (CER_SETTING_SYS.equals(action)) {
            setCerSettingSys(context, intent.getExtras());
        } else if (CER_STATE_SYS.equals(action)) {
            setCerStateSys(context, intent.getExtras());
        } else if (CER_SETTING_ASK.equals(action)) {
            //値返却
            setCerSettingSys(context, getResultExtras(false));
        } else if (CER_STATE_ASK.equals(action)) {
            //値返却
            setCerStateSys(context, getResultExtras(false));
        } else if (WidgetEcoInfo.AUTH_LOGIN_INITIALIZE.equals(action)) {
            //初期化
            initialize();
        }
    }

    /**
     * ユーザーID Auth_SettingResponse
     * イベント受信
     *
     * @param context
     *            Context
     * @param bundle
     *            Bundle
     */
    private void setCerSettingSys(final Context context, final Bundle bundle) {
        // A null bundle leaves the flags and states unchanged and sends no notification.
        if (bundle == null) {
            Log.w(TAG, "setCerSettingSys() bundle=null");
        } else {
            //値抽出
            int limitFuncSys = bundle.getInt("limit_func_sys");
            //受信データ詰め込み
            //--noLimit--
            nowAuthInfo[AUTH_ADMIN].isCheck = (limitFuncSys&0x1) != 0 ? true :false;
            // Together with the line above, bit n of limit_func_sys sets isCheck for role index n.
            // For example, 0x11 checks admin (0x1) and user (0x10) and leaves the other seven
            // unchecked. A missing key reads as 0, which clears every role.
            nowAuthInfo[AUTH_USER_ADMIN].isCheck = (limitFuncSys&0x2) != 0 ? true :false;
            nowAuthInfo[AUTH_DOC_ADMIN].isCheck = (limitFuncSys&0x4) != 0 ? true :false;
            nowAuthInfo[AUTH_NETWORK_ADMIN].isCheck = (limitFuncSys&0x8) != 0 ? true :false;
            nowAuthInfo[AUTH_USER].isCheck = (limitFuncSys&0x10) != 0 ? true :false;
            nowAuthInfo[AUTH_SUPER].isCheck = (limitFuncSys&0x20) != 0 ? true :false;
            nowAuthInfo[AUTH_SERVICE].isCheck = (limitFuncSys&0x40) != 0 ? true :false;
            nowAuthInfo[AUTH_CHEETAH_SERVICE].isCheck = (limitFuncSys&0x80) != 0 ? true :false;
            nowAuthInfo[AUTH_DESIGNER].isCheck = (limitFuncSys&0x100) != 0 ? true :false;
            // Marks the setting reply as present, so judgment can happen once the state reply has
            // also been applied.
            isGetCerSettingSys = true;
            //log cat
            Log.i(TAG,"--CER_SETTING_SYS--");
            Log.i(TAG,"limit_func_sys="+limitFuncSys);
            Log.i(TAG,"isCheckAdmin=" + nowAuthInfo[AUTH_ADMIN].isCheck);
            Log.i(TAG,"isCheckUserAdmin=" + nowAuthInfo[AUTH_USER_ADMIN].isCheck);
            Log.i(TAG,"isCheckDocAdmin=" + nowAuthInfo[AUTH_DOC_ADMIN].isCheck);
            Log.i(TAG,"isCheckNetworkAdmin=" + nowAuthInfo[AUTH_NETWORK_ADMIN].isCheck);
            Log.i(TAG,"isCheckUser=" + nowAuthInfo[AUTH_USER].isCheck);
            Log.i(TAG,"isCheckSuper=" + nowAuthInfo[AUTH_SUPER].isCheck);
            Log.i(TAG,"isCheckService=" + nowAuthInfo[AUTH_SERVICE].isCheck);
            Log.i(TAG,"isCheckCheetahService=" + nowAuthInfo[AUTH_CHEETAH_SERVICE].isCheck);
            Log.i(TAG,"isCheckDesigner=" + nowAuthInfo[AUTH_DESIGNER].isCheck);
            Log.i(TAG,"-----------------");
            //判定
            boolean isSet = setAuthSetting();
            //通知
            notifyAuthInfoGet(isSet);
        }
    }

    /**
     * 認証状態 Auth_StateResponse
     * イベント受信
     *
     * @param context
     *            Context
     * @param bundle
     *            Bundle
     */
    private void setCerStateSys(Context context, Bundle bundle) {
        if (bundle == null) {
            Log.w(TAG,"setCerStateSys() bundle:null");
        } else {
            // Uses the same bit layout as the setting reply, but here a set bit means the role is
            // still limited. ticket_info_exist and ticket_info_entryid are only logged.
            int limitFuncSys = bundle.getInt("limit_func_sys");
            int ticketInfoExist = bundle.getInt("ticket_info_exist");
            double ticketInfoEntryId = bundle.getDouble("ticket_info_entryid");
            // Replaced on every state reply, and becomes null if the key is absent.
            userID = bundle.getString("user_id");
            String reason = bundle.getString("reason");

            //受信データ詰め込み
            //--noEntry--
            nowAuthInfo[AUTH_ADMIN].isLimit = (limitFuncSys&0x1) != 0 ? true :false;
            // With state 0x10, only the user role stays limited. Combined with setting 0x11, user
            // becomes NO_LOGIN, admin becomes LOGIN, and the unchecked roles become NO_SETTING.
            nowAuthInfo[AUTH_USER_ADMIN].isLimit = (limitFuncSys&0x2) != 0 ? true :false;
            nowAuthInfo[AUTH_DOC_ADMIN].isLimit = (limitFuncSys&0x4) != 0 ? true :false;
            nowAuthInfo[AUTH_NETWORK_ADMIN].isLimit = (limitFuncSys&0x8) != 0 ? true :false;
            nowAuthInfo[AUTH_USER].isLimit = (limitFuncSys&0x10) != 0 ? true :false;
            nowAuthInfo[AUTH_SUPER].isLimit = (limitFuncSys&0x20) != 0 ? true :false;
            nowAuthInfo[AUTH_SERVICE].isLimit = (limitFuncSys&0x40) != 0 ? true :false;
            nowAuthInfo[AUTH_CHEETAH_SERVICE].isLimit = (limitFuncSys&0x80) != 0 ? true :false;
            nowAuthInfo[AUTH_DESIGNER].isLimit = (limitFuncSys&0x100) != 0 ? true :false;

            isGetCerStateSys = true;

            //log cat
            Log.i(TAG,"--CER_STATE_SYS--");
            Log.i(TAG,"limit_func_sys="+limitFuncSys);
            Log.i(TAG,"ticket_info_exist="+ticketInfoExist);
            Log.i(TAG,"ticket_info_entryid="+ticketInfoEntryId);
            Log.i(TAG,"isLimitAdmin=" + nowAuthInfo[AUTH_ADMIN].isLimit);
            Log.i(TAG,"isLimitUserAdmin=" + nowAuthInfo[AUTH_USER_ADMIN].isLimit);
            Log.i(TAG,"isLimitDocAdmin=" + nowAuthInfo[AUTH_DOC_ADMIN].isLimit);
            Log.i(TAG,"isLimitNetworkAdmin=" + nowAuthInfo[AUTH_NETWORK_ADMIN].isLimit);
            Log.i(TAG,"isLimitUser=" + nowAuthInfo[AUTH_USER].isLimit);
            Log.i(TAG,"isLimitSuper=" + nowAuthInfo[AUTH_SUPER].isLimit);
            Log.i(TAG,"isLimitService=" + nowAuthInfo[AUTH_SERVICE].isLimit);
            Log.i(TAG,"isLimitCheetahService=" + nowAuthInfo[AUTH_CHEETAH_SERVICE].isLimit);
            Log.i(TAG,"isLimitDesigner=" + nowAuthInfo[AUTH_DESIGNER].isLimit);
            Log.i(TAG,"reason:" + reason);
            Log.i(TAG,"-----------------");

            //判定
            boolean isSet = setAuthSetting();
            //通知
            notifyAuthInfoGet(isSet);
        }
    }
    /**
     * 制限機能を送信します。
     */
    public void sendCerSettingSysAsk() {
        // Asks other receivers for the setting with kind "sys". The reply returns to onReceive as
        // CER_SETTING_ASK carrying result extras.
        Intent intent = new Intent();
        intent.setAction(CER_SETTING_ASK);
        intent.putExtra("kind", "sys");

        context.sendOrderedBroadcast(intent, null, mReceiver, null, Activity.RESULT_OK, null, null);
        Log.i(TAG,"sendOrderedBroadcast:" +CER_SETTING_ASK+"kind:sys");

        // Clearing the flag makes the next judgment wait for a fresh setting reply instead of
        // reusing the cached one.
        isGetCerSettingSys = false;

    }
    /**
     * 認証状態を送信します。
     */
    public void sendCerStateSysAsk() {
        Intent intent = new Intent();
        intent.setAction(CER_STATE_ASK);
        intent.putExtra("kind", "sys");

        context.sendOrderedBroadcast(intent, null, mReceiver, null, Activity.RESULT_OK, null, null);
        Log.i(TAG,"sendOrderedBroadcast:" +CER_STATE_ASK+"kind:sys");

        // Likewise, the next judgment waits for a fresh state reply.
        isGetCerStateSys = false;
    }

    /*************************************************************************
     * 設定判定
     ************************************************************************/
    /**
     * 受け取った値から認証状態を判定します
     *
     * @param isSet
     *            boolean
     */
    private void notifyAuthInfoGet(final boolean isSet) {

        // When isSet is false because a reply is still missing, or when mHandler is null, nothing
        // is posted and preAuthInfo keeps its old values.
        if (isSet) {

            if (null != mHandler) {
                // A pending getAuthInfo request is answered instead of running change detection,
                // so a login or logout within this same update produces no onLogin or onLogout.
                // The snapshot is still refreshed.
                if (isAuthReq) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isUser is true only when the user role (index 4) is LOGIN, whatever
                            // the other roles are.
                            boolean isUser=false;
                             if(AuthSetting.LOGIN == nowAuthInfo[AUTH_USER].status){
                                isUser=true;
                            }
                            Log.i(TAG,
                                    "notifyGetAuthInfo. isUser:"+isUser+", userID:"+userID);
                            for (MyListener observer : listenerList) {
                                observer.onGetAuthInfo(isUser, userID);

                            }
                            isAuthReq = false;
                            // Fields are copied rather than the arrays being shared, so later
                            // writes into nowAuthInfo do not alter the snapshot.
                            for (int i = 0; i < preAuthInfo.length; i++) {
                                preAuthInfo[i].isCheck = nowAuthInfo[i].isCheck;
                                preAuthInfo[i].isLimit = nowAuthInfo[i].isLimit;
                                preAuthInfo[i].status = nowAuthInfo[i].status;
                            }

                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The comparison must run before the copy below; otherwise the
                            // previous and current states would always match and no change would
                            // ever be seen.
                            int change = checkChangeAuthInfo();
                            if (change == CHANGE_LOGIN) {
                                // ログインした時の処理
                                notifyLogin();
                            } else if (CHANGE_LOGOUT == change) {
                                // ログアウトした時の処理
                                notifyLogout();
                            } else {
                                Log.i(TAG, "change AuthInfo. change:" + change);
                            }
                            for (int i = 0; i < preAuthInfo.length; i++) {
                                preAuthInfo[i].isCheck = nowAuthInfo[i].isCheck;
                                preAuthInfo[i].isLimit = nowAuthInfo[i].isLimit;
                                preAuthInfo[i].status = nowAuthInfo[i].status;
                            }
                        }

                    });
                }

            }

        }
    }
    private void notifyLogin(){
        // Posts a second message, so listeners run after the current runnable finishes and see
        // nowAuthInfo and userID as they are at that later time.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isUser=false;
                if(AuthSetting.LOGIN == nowAuthInfo[AUTH_USER].status){
                    isUser=true;
                }
                Log.i(TAG,
                        "notifyLogin. isUSer:"+isUser+", userID:"+userID);
                for (MyListener observer : listenerList) {
                    observer.onLogin(isUser, userID);
                }
            }
        });

    }

    private void notifyLogout(){
        // Listeners receive no role or user information on logout.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "notifyLogout");
                for (MyListener observer : listenerList) {
                    observer.onLogout();
                }
            }
        });

    }
    /**
     * レシーバーが持ってる認証状態を全て初期化します。
     */
    private void initialize() {

        // Rebuilds both arrays with fresh defaults and clears the flags, the pending request and
        // the user ID, so the next notification needs both replies again. This also runs when an
        // AUTH_LOGIN_INITIALIZE broadcast arrives.
        nowAuthInfo = new AuthInfo[9];
        preAuthInfo = new AuthInfo[9];
        for (int i = 0; i < nowAuthInfo.length; i++) {
            nowAuthInfo[i] = new AuthInfo();
            nowAuthInfo[i].name = authName[i];
            preAuthInfo[i] = new AuthInfo();
            preAuthInfo[i].name = authName[i];
        }

        isGetCerStateSys = false;
        isGetCerSettingSys = false;

        isAuthReq = false;
        userID = null;

    }

    /**
     * レシーバーが持ってる認証状態を判定・設定します
     *
     * @return 判定がされたらtrue 機能の設定状態を取得し終えていないとき false
     */
    private boolean setAuthSetting() {
        // Returns false without touching any state until both replies are present. Otherwise every
        // role's status is derived again from its current isCheck and isLimit.
        boolean result = false;
        if (isGetCerSettingSys && isGetCerStateSys) {
            String str = "setAuthSetting:";
            for (int i = 0; i < nowAuthInfo.length; i++) {
                nowAuthInfo[i] = setAuthState(nowAuthInfo[i]);
                str += "\n" + nowAuthInfo[i].name + ":" + nowAuthInfo[i].status;
            }

            Log.i(TAG, str);
            result = true;
        }

        return result;
    }

    /**
     * Service Supervisor Designer Usr Adminの認証状態を判定します。
     * → AuthSettingクラスの中に各状態を格納します。
     *
     * @param authInfo
     *            AuthInfo
     * @return authInfo 状態を設定したAuthInfo
     */
    private AuthInfo setAuthState(AuthInfo authInfo) {

        // A null entry is logged and returned unchanged.
        if (authInfo != null) {
            AuthSetting result = judgeAuthState(authInfo.isCheck, authInfo.isLimit);
            authInfo.status = result;
        } else {
            Log.w(TAG,"setAuthState failed. authInfo:null");
        }
        return authInfo;
    }

    /**
     * Service Supervisor Designer Usr Adminの認証状態を判定します。
     *
     * @param isCheck
     *            boolean Auth_SettingのService/Supervisor/Designer/Usr/Admin/のどれか1つ
     * @param isLimit
     *            boolean Auth_Stateのeneryにの中身について
     *            （当アプリがLoginしているか）
     * @return 当アプリがLoginしているかの状態
     */
    private AuthSetting judgeAuthState(boolean isCheck, boolean isLimit) {

        // If isCheck is false the result is NO_SETTING, whatever isLimit is. If isCheck is true,
        // isLimit false gives LOGIN and isLimit true gives NO_LOGIN. UNDEFINED is never returned.
        AuthSetting result = AuthSetting.UNDEFINED;
        if (isCheck == true) {
            if (isLimit == false) {
                result = AuthSetting.LOGIN;
            } else {
                result = AuthSetting.NO_LOGIN;
            }

        } else {
            result = AuthSetting.NO_SETTING;
        }
        return result;
    }

    /*************************************************************************
     * ログイン・ログアウトの変更点取得
     ************************************************************************/

    /**
     * ユーザの認証状態を一つ一つ見ていき、直前と現在の状態の変化を返します。
     * 複数の変化がある場合は最後に見つかった変化を返します。
     * @return CHANGE_LOGOUT=1 CHANGE_LOGIN=0 CHANGE_OTHER=2
     */
    private int checkChangeAuthInfo() {

        // CHANGE_OTHER remains when no role moves into or out of LOGIN, for example NO_SETTING to
        // NO_LOGIN. Later indices overwrite earlier results: admin logging out (index 0) and user
        // logging in (index 4) in the same update yields CHANGE_LOGIN.
        int reason = CHANGE_OTHER;

        for (int i = 0; i < nowAuthInfo.length; i++) {

            AuthInfo nowInfo = nowAuthInfo[i];
            AuthInfo preInfo = preAuthInfo[i];

            if (AuthSetting.LOGIN == preInfo.status && AuthSetting.LOGIN != nowInfo.status) {
                Log.i(TAG, "Change_Logout:" + nowInfo.name + "(" + preInfo.status
                        + " -> " + nowInfo.status + ")");
                reason = CHANGE_LOGOUT;

            } else if (AuthSetting.LOGIN != preInfo.status
                       && AuthSetting.LOGIN == nowInfo.status) {
                Log.i(TAG, "Change_Login:" + nowInfo.name + "(" + preInfo.status + " -> "
                        + nowInfo.status + ")");
                reason = CHANGE_LOGIN;
            } else {
                //Log for debug
                Log.i(TAG, "Change_Other:" + nowInfo.name + "(" + preInfo.status + " -> "
                        + nowInfo.status + ")");
            }
        }

        return reason;

    }

    /**
     * ユーザ情報取得
     */
    public void getAuthInfo() {
        // The flag is set before branching, so both the cached path and the eventual replies lead
        // to onGetAuthInfo.
        isAuthReq = true;
        // With both replies cached, the answer is posted from the current states without asking
        // again. Otherwise both requests are sent, and the answer waits until both replies have
        // been applied.
        if (isGetCerStateSys && isGetCerSettingSys) {
            notifyAuthInfoGet(true);
        } else {
            sendCerSettingSysAsk();
            sendCerStateSysAsk();
        }

    }

}
