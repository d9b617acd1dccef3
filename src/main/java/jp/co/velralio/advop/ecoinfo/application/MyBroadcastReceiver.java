/*
 * Base receiver that holds a handler for subclasses and one static listener list shared by every
 * instance. Its own onReceive does nothing.
 */
package jp.co.velralio.advop.ecoinfo.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class MyBroadcastReceiver extends BroadcastReceiver {

	public static List<MyListener> listenerList = new ArrayList<MyListener>();

	protected final Handler mHandler;

	/**
	 * コンストラクタ
	 *
	 */
	public MyBroadcastReceiver(Handler handler, MyListener listener) {
		mHandler = handler;

		setListener(listener);

	}

	/**
	 * リスナ設定
	 *
	 */
	public static boolean setListener(MyListener listener) {
		boolean result = false;
		// Null listeners and listeners already registered are ignored. The method returns true
		// only when the listener was actually added.
		if (null != listener && !listenerList.contains(listener)) {
			listenerList.add(listener);
			result = true;
		}
		return result;
	}


	/**
	 * インテントを受け取った場合の処理。ここでは何もしません。
	 *
	 * @param context
	 *            Context
	 * @param intent
	 *            Intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
