package jp.co.velralio.advop.ecoinfo.application;

/**
 * AuthReceiverのリスナ
 *
 */
public interface MyListener {
	/**
	 * ログインした時に呼ばれます。
	 * @param isUser ユーザログインしたか
	 * @param userID ユーザID
	 */
	public void onLogin(boolean isUser, String userID);

	/**
	 * ログアウトした時に呼ばれます。
	 */
	public void onLogout();

	/**
	 * ユーザ情報取得後に呼ばれます。
	 * @param isUser ユーザログインしたか
	 * @param userID ユーザID
	 */
	public void onGetAuthInfo(boolean isUser, String userID);

	/**
	 * パネルが起きた時に呼び出されます。
	 */
	public void onPanelAwake();

	/**
	 * パネルがスリープした時に呼び出されます。
	 */
	public void onPanelSleep();

	/**
	 * キャッツ接続時に呼び出されます。
	 */
	public void onCatsConnected();

	/**
	 * パネルOFF時に呼ばれます。
	 */
	public void onPowerModeOff();

	/**
	 * パネルON時に呼ばれます。
	 */
	public void onPowerModeOn();
}
