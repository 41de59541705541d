/*
 * Starts the app as a launcher tap would under Robolectric, follows the activity that the entry
 * screen starts, and prints that screen's visible texts to standard output. launch builds the two
 * activities in turn, and print walks the second one's view tree depth first.
 */
package com.drabevel.littledate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevel.littledate.activity.StarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: opens the app as Android's launcher would (StarActivity with MAIN/LAUNCHER), follows the
 * screen it starts and prints that screen's name and texts. Not part of the test run (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.drabevel.littledate", StarActivity.class.getName());
		// setup() takes the entry activity through create, start and resume, so any screen it
		// starts is recorded by its shadow. If it starts none, next is null and the class lookup
		// below throws.
		Activity star = Robolectric.buildActivity(StarActivity.class, launcher).setup().get();
		Intent next = shadowOf(star).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen opened: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Real text wins over a hint, and a hint is printed in parentheses. A TextView with
			// neither is not printed.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
