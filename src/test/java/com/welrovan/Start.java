package com.welrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start, not a test (surefire leaves it out of the test run): under Robolectric it
 * does Android's part only. It gives the device an id, launches mt as the launcher does, prints
 * the screen, answers the first-run dialog's OK as a user would, runs the main looper until mt
 * finishes while printing the counter, then starts the activity that mt's intent resolves to.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setDeviceId("356938035643809");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.welrovan", mt.class.getName());
		mt screen = Robolectric.buildActivity(mt.class, launch).setup().get();
		System.out.printf("mt shows, on #%06X:%n",
				((ColorDrawable) screen.relLayout.getBackground()).getColor() & 0xFFFFFF);
		print(screen.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("OK pressed; toast: " + ShadowToast.getTextOfLatestToast());
		String shown = "";
		while (!screen.isFinishing()) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			String counter = ((TextView) screen.findViewById(5)).getText().toString().trim();
			if (!counter.equals(shown))
				System.out.println("counter: " + (shown = counter));
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		ResolveInfo target = screen.getPackageManager().resolveActivity(next, 0);
		System.out.println("mt finished; " + next.getAction() + " resolves to "
				+ target.activityInfo.name);
		Activity app = Robolectric.buildActivity(
				Class.forName(target.activityInfo.name).asSubclass(Activity.class), next).setup().get();
		print(app.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ ((TextView) view).getText().toString().trim());
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			System.out.println("  ImageView: " + ((ImageView) view).getDrawable().getIntrinsicWidth()
					+ " x " + ((ImageView) view).getDrawable().getIntrinsicHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
