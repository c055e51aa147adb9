/*
 * Tests AboutActivity for a logged-in user. start builds the activity and passes the PIN screen.
 * openedLink clicks a view and returns the intent it started. The tests then switch tabs by tab
 * title or by the selected_content_id extra and check the fragment under each TAB_ tag.
 */
package com.zenmevo.android.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmevo.android.Harness;
import com.zenmevo.android.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.logIn("ana@example.com", "secret12");
	}

	private static ActivityController<AboutActivity> start(Intent intent) {
		ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class, intent).setup();
		// The PIN is entered after setup, so the About content is reachable only once the activity
		// is fully created.
		Harness.enterPin(controller.get());
		return controller;
	}

	private static Intent openedLink(AboutActivity about, int viewId) {
		about.findViewById(viewId).performClick();
		// Returns null when the click started nothing, which fails the callers at their next call
		// on the intent.
		return shadowOf(about).getNextStartedActivity();
	}

	@Test
	public void showsVersionHelpAndLegal() {
		AboutActivity about = start(new Intent()).get();
		assertEquals("About", ((TextView) about.findViewById(R.id.header_title)).getText().toString());
		// The sticky tab bar has exactly three tabs.
		assertEquals(3, ((ViewGroup) about.findViewById(R.id.sticky_tabs)).getChildCount());
		// The version text must match this fixed string exactly.
		assertEquals("Paij 2.0.6 (2497)", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		Harness.tapTab(about, about.getString(R.string.about_tab_help_title));
		// The help tab's fragment is registered under tag TAB_20, matching the content id 20 used
		// below.
		assertTrue(about.getSupportFragmentManager().findFragmentByTag("TAB_20") instanceof HelpFragment);
		assertEquals(Intent.ACTION_VIEW, openedLink(about, R.id.bt_faq).getAction());

		Harness.tapTab(about, about.getString(R.string.about_tab_title_support));
		// The support tab's legal links open their string-resource URLs unchanged as intent data.
		assertEquals(about.getString(R.string.impressum_link), openedLink(about, R.id.tv_impressum).getDataString());
		assertEquals(about.getString(R.string.policy_link), openedLink(about, R.id.tv_policy).getDataString());
		assertEquals(about.getString(R.string.conditions_link), openedLink(about, R.id.tv_title).getDataString());
	}

	@Test
	public void startIntentAndNewIntentsChooseTheTab() {
		// Content id 20 in the start intent selects the help tab without a tap.
		ActivityController<AboutActivity> controller = start(new Intent().putExtra("selected_content_id", 20));
		AboutActivity about = controller.get();
		assertTrue(about.getSupportFragmentManager().findFragmentByTag("TAB_20") instanceof HelpFragment);
		assertTrue(about.findViewById(R.id.bt_faq).isShown());

		// A new intent with id 30 switches to the legal tab; the main looper is advanced 300 ms so
		// the posted switch runs before the checks.
		controller.newIntent(new Intent().putExtra("selected_content_id", 30));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(about.getSupportFragmentManager().findFragmentByTag("TAB_30") instanceof LegalFragment);
		assertTrue(about.findViewById(R.id.tv_impressum).isShown());
	}
}
