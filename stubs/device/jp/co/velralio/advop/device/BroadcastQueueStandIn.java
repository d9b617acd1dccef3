/*
 * Stand-in for the system's queue of ordered broadcasts (not Android's): a Robolectric shadow of
 * ContextImpl that delivers ordered broadcasts one at a time, each through all its receivers and
 * its result receiver before the next starts, as Android does. Robolectric alone runs them side by
 * side, and two at once to one receiver mix up their results.
 */
package jp.co.velralio.advop.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class BroadcastQueueStandIn extends ShadowContextImpl {

	private static final Deque<Runnable> queue = new ArrayDeque<>();
	private static boolean busy = false;

	@Implementation
	protected void sendOrderedBroadcast(Intent intent, String receiverPermission, final BroadcastReceiver resultReceiver,
			Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		BroadcastReceiver last = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent received) {
				if (resultReceiver != null) {
					resultReceiver.setPendingResult(getPendingResult());
					resultReceiver.onReceive(context, received);
					resultReceiver.setPendingResult(null);
				}
				next();
			}
		};
		synchronized (queue) {
			queue.add(() -> super.sendOrderedBroadcast(intent, receiverPermission, last, scheduler, initialCode, initialData, initialExtras));
			if (busy) {
				return;
			}
			busy = true;
		}
		next();
	}

	@Resetter
	public static void reset() {
		synchronized (queue) {
			queue.clear();
			busy = false;
		}
	}

	private static void next() {
		Runnable send;
		synchronized (queue) {
			send = queue.poll();
			busy = send != null;
		}
		if (send != null) {
			send.run();
		}
	}
}
