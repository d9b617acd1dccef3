/*
 * Stand-in for the device's authentication service (not the real service): it answers the ordered
 * CER_SETTING_ASK and CER_STATE_ASK with result extras from its own state (the login kinds set up,
 * from machine.json's "loginKinds" bit mask, and who is logged in), and a login or logout changes
 * that state and broadcasts CER_STATE_SYS as the device does.
 */
package jp.co.velralio.advop.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public final class AuthServiceStandIn extends BroadcastReceiver {

	public static final String CER_STATE_SYS = "jp.co.velralio.advop.auth.CER_STATE_SYS";
	public static final String CER_SETTING_ASK = "jp.co.velralio.advop.auth.CER_SETTING_ASK";
	public static final String CER_STATE_ASK = "jp.co.velralio.advop.auth.CER_STATE_ASK";
	public static final String AUTH_LOGIN_INITIALIZE = "jp.co.velralio.advop.auth.AUTH_LOGIN_INITIALIZE";

	/** Login kinds by their bit: admin 0, ..., user 4, ... designer 8. */
	public static final int KIND_ADMIN = 0;
	public static final int KIND_USER = 4;

	private final Context context;
	private final int loginKinds;
	private int loggedIn = 0;
	private String userId = null;
	private String reason = "init";

	private AuthServiceStandIn(Context context, int loginKinds) {
		this.context = context;
		this.loginKinds = loginKinds;
	}

	/** Starts the service on the machine's settings and announces its initialisation. */
	public static AuthServiceStandIn start(Context context) throws Exception {
		int kinds = RestServiceStandIn.data("machine.json").get("loginKinds").getAsInt();
		AuthServiceStandIn service = new AuthServiceStandIn(context, kinds);
		IntentFilter filter = new IntentFilter(CER_SETTING_ASK);
		filter.addAction(CER_STATE_ASK);
		context.registerReceiver(service, filter);
		context.sendBroadcast(new Intent(AUTH_LOGIN_INITIALIZE));
		return service;
	}

	/** Logs in with the given kind; a user login carries its user id. */
	public void login(int kind, String userId) {
		loggedIn |= 1 << kind;
		this.userId = userId;
		reason = "login";
		context.sendBroadcast(new Intent(CER_STATE_SYS).putExtras(state()));
	}

	/** Logs every kind out. */
	public void logout() {
		loggedIn = 0;
		userId = null;
		reason = "logout";
		context.sendBroadcast(new Intent(CER_STATE_SYS).putExtras(state()));
	}

	/** A kind is limited (bit set) while it is set up and nobody of that kind is logged in. */
	private Bundle state() {
		Bundle state = new Bundle();
		state.putInt("limit_func_sys", loginKinds & ~loggedIn);
		state.putInt("ticket_info_exist", loggedIn != 0 ? 1 : 0);
		state.putDouble("ticket_info_entryid", loggedIn != 0 ? 1 : 0);
		state.putString("user_id", userId);
		state.putString("reason", reason);
		return state;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CER_SETTING_ASK.equals(intent.getAction())) {
			Bundle setting = new Bundle();
			setting.putInt("limit_func_sys", loginKinds);
			setResultExtras(setting);
		} else if (CER_STATE_ASK.equals(intent.getAction())) {
			setResultExtras(state());
		}
	}
}
