/*
 * Tests of LocationUtil against Robolectric's shadow location manager, plus one nearby-stores
 * request against the stub server. setUp creates a bare FragmentActivity and its LocationManager
 * shadow. Each test enables or disables providers, seeds a last known location or simulates fixes,
 * and records what reaches the listener through Fixes. getLastLocation starts updates
 * asynchronously, so tests wait until a listener is registered on the network provider before
 * reading results. storesNear runs ListNearLocationRequest through RequestExecutor and returns the
 * store names in the order the response gives them.
 */
package com.zenmevo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.location.LocationRequest;
import com.zenmevo.android.Harness;
import com.zenmevo.android.ui.auxiliary.dialogs.NoGPSDialogFragment;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.request.get.ListNearLocationRequest;
import com.zenmevo.servercommunication.response.ListNearLocationResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

	private FragmentActivity activity;
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Gives each fix an accuracy of 10 and the current time, so no test location has a zero
	 * timestamp.
	 */
	private static Location location(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** A listener that keeps the fixes and errors it gets. */
	private static class Fixes implements LocationUtil.PjLocationListener {
		/**
		 * Fixes in the order they arrived; the tests read the first one.
		 */
		final List<Location> fixes = new ArrayList<>();
		int errors;

		@Override
		public void onLocationChanged(Location location) {
			fixes.add(location);
		}

		@Override
		public void onLocationError() {
			errors++;
		}
	}

	@Test
	public void deviceLocationAndItsUpdatesAreReturned() throws Exception {
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location known = location(LocationManager.NETWORK_PROVIDER, 52.52, 13.40);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);
		LocationUtil util = new LocationUtil(activity);
		Fixes listener = new Fixes();

		assertNull(util.getLastLocation(false, listener, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, true));
		Harness.waitFor(() -> !locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		// A delta of 0 requires the exact seeded latitude.
		assertEquals(known.getLatitude(), util.getLastLocation(false, listener, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, true).getLatitude(), 0);

		locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 52.53, 13.41));
		Harness.waitFor(() -> !listener.fixes.isEmpty());
		assertEquals(52.53, listener.fixes.get(0).getLatitude(), 0);
		util.stopLocationUpdates();
		assertEquals(0, listener.errors);
	}

	@Test
	public void aRepeatedRequestReplacesTheEarlierOneAndShowsItsProgress() throws Exception {
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		LocationUtil util = new LocationUtil(activity);
		Fixes first = new Fixes(), second = new Fixes();
		util.getLastLocation(false, first, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, true);
		util.getLastLocation(false, second, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, false);
		Harness.waitFor(() -> !locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

		locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 52.53, 13.41));
		Harness.waitFor(() -> !second.fixes.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(first.fixes.isEmpty());
		util.stopLocationUpdates();
	}

	@Test
	public void providerOffShowsItsDialogWithTheSettingsLink() throws Exception {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Fixes listener = new Fixes();

		// With both providers off and the first argument true, the call returns null, reports
		// exactly one error and adds the dialog fragment under "fragment_nogps".
		assertNull(new LocationUtil(activity).getLastLocation(true, listener, LocationRequest.PRIORITY_HIGH_ACCURACY, true));
		assertEquals(1, listener.errors);
		DialogFragment dialog = Harness.fragment(activity, "fragment_nogps");
		assertTrue(dialog instanceof NoGPSDialogFragment);
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog buttons dispatch their click through a handler message, so the looper must
		// idle before the settings launch is queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// The static check returns false in this same state, where both providers are off.
		assertFalse(LocationUtil.checkNetworkOrShowDialog(activity));
	}

	/**
	 * Blocks until the request reports back, asserts success and collects the store names in
	 * response order; radius, offset and limit are passed through unchanged.
	 */
	private static List<String> storesNear(double lat, double lng, int radius, int offset, int limit) throws InterruptedException {
		AtomicReference<ListNearLocationResponse> answer = new AtomicReference<>();
		RequestExecutor.getInstance(RuntimeEnvironment.getApplication()).execute(new ListNearLocationRequest(lat, lng, radius, offset, limit),
				new ExecutorListener<ListNearLocationResponse>() {
					@Override
					public void onResponse(ListNearLocationResponse response) {
						answer.set(response);
					}

					@Override
					public void onError(String message) {
						// An error is stored as a response built from the message, so the wait
						// below ends on failure too and the success assertion reports it.
						answer.set(new ListNearLocationResponse(message));
					}
				});
		Harness.waitFor(() -> answer.get() != null);
		assertTrue(answer.get().isSuccess());
		List<String> names = new ArrayList<>();
		for (Store store : answer.get().getStores()) names.add(store.getName());
		return names;
	}

	@Test
	public void storesNearAPointNearestFirstWithinTheRadius() throws Exception {
		// All stores lie on longitude 13.40, north of the query point at 52.52. At about 111 km
		// per degree of latitude, Near is about 110 m away, Mid about 1.1 km and Far about 8.9 km,
		// so only the first two fall within a radius of 2000.
		String[][] shops = {{"far@example.com", "Far Books", "52.60"}, {"near@example.com", "Near Cafe", "52.521"}, {"mid@example.com", "Mid Bakery", "52.53"}};
		for (String[] shop : shops) {
			StubServer.registerUser(shop[0], "secret12", "Owner", "Of Shop");
			StubServer.locateStore(StubServer.openBusiness(shop[0], shop[1]), Double.parseDouble(shop[2]), 13.40);
		}

		// Nearest first, whatever order the shops were created in.
		assertEquals(List.of("Near Cafe", "Mid Bakery"), storesNear(52.52, 13.40, 2000, 0, 10));
		// Offset 1 with limit 1 skips Near Cafe and returns only Mid Bakery.
		assertEquals(List.of("Mid Bakery"), storesNear(52.52, 13.40, 2000, 1, 1));
	}
}
