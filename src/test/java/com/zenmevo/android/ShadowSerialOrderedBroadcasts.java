/*
 * Queues each ordered broadcast sent through a context and releases the next one only after the
 * previous broadcast reaches its final receiver. Static state is shared by every context instance
 * and reset whenever the application object changes, as it does between tests.
 */
package com.zenmevo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Ordered broadcasts one after another, as the system's broadcast queue sends them: the next one
 * starts once every receiver of the last one is done. Robolectric starts them at once, so two
 * pushes that arrive together hand one receiver two broadcasts, and the first finishes the
 * second's result ("Broadcast already finished").
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowSerialOrderedBroadcasts extends ShadowContextImpl {

	/**
	 * Sends that are not yet started, in arrival order, plus the flag that marks one in progress.
	 */
	private static final Deque<Runnable> waiting = new ArrayDeque<>();
	private static Context application;
	private static boolean sending;

	@Implementation
	protected void sendOrderedBroadcast(final Intent intent, final String receiverPermission) {
		// A new application means a new test, so leftovers from the previous one are dropped;
		// otherwise a stuck sending flag would block every later broadcast.
		if (application != RuntimeEnvironment.getApplication()) {
			application = RuntimeEnvironment.getApplication();
			waiting.clear();
			sending = false;
		}
		// The added final receiver runs after all other receivers of this broadcast. It clears the
		// flag and starts the next queued send.
		waiting.add(() -> sendOrderedBroadcast(intent, receiverPermission, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent result) {
				sending = false;
				sendNext();
			}
		}, null, 0, null, null));
		sendNext();
	}

	/**
	 * Starts the head of the queue only when nothing is in flight; calls that arrive while one is
	 * sending just leave theirs queued.
	 */
	private static void sendNext() {
		if (!sending && !waiting.isEmpty()) {
			sending = true;
			waiting.poll().run();
		}
	}
}
