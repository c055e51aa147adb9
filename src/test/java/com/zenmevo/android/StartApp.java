/*
 * Starts LauncherActivity with the launcher's MAIN/LAUNCHER intent. It then follows each activity
 * the current screen starts, building and setting up each in turn, and prints the class of the
 * last one with all visible non-empty texts in its window.
 */
package com.zenmevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmevo.android.ui.auxiliary.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the stand-in server runs, LauncherActivity starts as a tap on the
 * launcher icon would, each screen it starts is started in turn, and the screen reached is printed
 * with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Harness.reset();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		// Each pass reads the started intents of the newest activity only. The loop ends at the
		// first screen that starts nothing; an unknown class name throws ClassNotFoundException
		// and fails the run.
		for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen reached: " + activity.getClass().getName() + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped together with its whole subtree, even if children
		// are marked visible.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out; each kept text goes on its own indented line after the header.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
