/*
 * Stand-in for the launcher's widget host (not a real launcher): a Robolectric shadow of
 * AppWidgetManager that shows what updateAppWidget(ComponentName, RemoteViews) sends on every
 * widget placed for that provider, applied on the main thread as a host process would.
 */
package jp.co.velralio.advop.device;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class LauncherStandIn extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		final int[] ids = getAppWidgetIds(provider);
		new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(ids, views));
	}
}
