/*
 * Robolectric tests that start mt with a launcher intent and drive it as a user would, touching or
 * clicking views by id, pressing dialog buttons and draining the main looper. The tests then check
 * the counter text, background colour, toasts, started intents, saved files and image widths.
 * Launches within one test share the app's preferences and files, so a second launch() shows what
 * the first one saved. Waits pass real time through sleeps plus looper idling, so the countdown
 * tests take seconds of wall-clock time.
 */
package com.welrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of mt, then the rules they rest on; mt runs as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class mtTest {
	/**
	 * The first-run notice is matched with startsWith, so only this opening sentence of its
	 * message is fixed.
	 */
	static final String OMODE = "This screen opens the app after a short countdown.";
	static final String PAUSED = "Countdown paused";
	static final String STARTED = "Countdown started";
	/**
	 * These are the first two steps of the colour cycle; index 0 is the default background.
	 */
	static final String[] COLORS = { "#37474F", "#455A64" };
	/**
	 * These are the ids mt gives its widgets, and every lookup below depends on these exact ints.
	 */
	static final int MENU = 4, HIDE = 1, COLOUR = 2, COUNTER = 5, START_AREA = 15, MOD_INFO = 6,
			FIRST_LINK = 8, SECOND_LINK = 10, SKIP = 12, OWN_IMAGE = 14, TIPS = 16, RESET = 18;
	/**
	 * These ids exist only while the menu is open, and START_AREA is removed for that time.
	 */
	static final int[] MENU_BUTTONS = { MOD_INFO, FIRST_LINK, SECOND_LINK, SKIP, OWN_IMAGE, TIPS, RESET };

	/**
	 * This runs before each test, so every launch sees this device id unless a test changes it
	 * with deviceId.
	 */
	@Before
	public void device() {
		deviceId("356938035643809");
	}

	@Test
	public void showsTheLauncherScreen() {
		mt screen = launch();
		assertFalse(screen.isFinishing());
		assertEquals(Color.parseColor(COLORS[0]), background(screen));
		assertEquals("03", counter(screen));
		assertEquals("Menu", text(screen, MENU));
		assertEquals("Hide", text(screen, HIDE));
		assertEquals("Colour", text(screen, COLOUR));
		Typeface font = ((Button) screen.findViewById(MENU)).getTypeface();
		// A custom typeface is required: a null or default Typeface fails.
		assertTrue(font != null && font != Typeface.DEFAULT);
		assertNotNull(screen.findViewById(START_AREA));
		// Under the default qualifiers the small image set shows, centre 160 px wide, then 80 px.
		assertEquals(List.of(160, 80), images(screen));
	}

	@Test
	public void firstRunNoticeHoldsTheCountUntilItsOk() {
		mt screen = launch();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertTrue(shadowOf(notice).getMessage().toString().startsWith(OMODE));
		// 2.5 s is more than one tick of about 2 s, so an unchanged 03 shows the count waits for
		// OK.
		idleFor(2500);
		assertEquals("03", counter(screen));
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(STARTED, ShadowToast.getTextOfLatestToast().toString());
		waitFor(() -> counter(screen).equals("02"));
		// Clearing the recorded dialog lets the null check see only what the second launch shows.
		ShadowAlertDialog.reset();
		launch();
		assertNull("a second launch shows no notice", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void countsDownOnOneChainThenOpensTheApp() {
		mt screen = launchAndOk();
		long start = System.currentTimeMillis();
		List<String> seen = new ArrayList<>(List.of(counter(screen)));
		// The loop ends when mt finishes or after 15 s, and records each new counter value once.
		while (!screen.isFinishing() && System.currentTimeMillis() - start < 15000) {
			idleFor(20);
			if (!counter(screen).equals(seen.get(seen.size() - 1)))
				seen.add(counter(screen));
			if (counter(screen).equals("00"))
				assertTrue("three ticks of about 2 s", System.currentTimeMillis() - start >= 5500);
		}
		assertEquals(List.of("03", "02", "01", "00"), seen);
		assertOpensTheApp(screen);
		// findText searches only direct children of relLayout.
		assertNotNull(findText(screen, "Opening the app..."));
	}

	@Test
	public void startAreaOpensTheAppAtOnce() {
		mt screen = launchAndOk();
		// touch sends only ACTION_DOWN, so this passes only if mt reacts on touch-down rather than
		// on click.
		touch(screen, START_AREA);
		assertOpensTheApp(screen);
	}

	@Test
	public void counterPausesAndResumes() {
		mt screen = launchAndOk();
		touch(screen, COUNTER);
		assertEquals(PAUSED, ShadowToast.getTextOfLatestToast().toString());
		idleFor(2500);
		assertEquals("03", counter(screen));
		touch(screen, COUNTER);
		assertEquals(STARTED, ShadowToast.getTextOfLatestToast().toString());
		waitFor(() -> counter(screen).equals("02"));
		// A short pause ends the running timer, so the resumed count ticks once per period.
		touch(screen, COUNTER);
		idleFor(300);
		touch(screen, COUNTER);
		// The count resumes from 02; the extra second is half a tick, so 02 must still show, and a
		// faster count fails here.
		waitFor(() -> counter(screen).equals("02"));
		idleFor(1000);
		assertEquals("02", counter(screen));
	}

	@Test
	public void menuOpensInPlaceOfTheStartAreaAndPauses() {
		mt screen = launchAndOk();
		touch(screen, MENU);
		for (int id : MENU_BUTTONS)
			assertNotNull(screen.findViewById(id));
		assertNull(screen.findViewById(START_AREA));
		// Opening the menu pauses the count, which the toast confirms.
		assertEquals(PAUSED, ShadowToast.getTextOfLatestToast().toString());
		touch(screen, MENU);
		assertNull(screen.findViewById(MOD_INFO));
		assertNotNull(screen.findViewById(START_AREA));
	}

	@Test
	public void colourButtonCyclesTwentyEightColoursAndKeepsThem() {
		mt screen = launch();
		touch(screen, COLOUR);
		assertEquals(Color.parseColor(COLORS[1]), background(screen));
		// A fresh launch shows the saved colour index 1.
		assertEquals(Color.parseColor(COLORS[1]), background(launch()));
		// After the first touch, 26 more reach index 27; one more gives 28 steps and wraps to
		// index 0.
		for (int i = 1; i < 27; i++)
			touch(screen, COLOUR);
		assertEquals(Color.parseColor("#B71C1C"), background(screen));
		touch(screen, COLOUR);
		assertEquals("27 wraps to 0", Color.parseColor(COLORS[0]), background(screen));
	}

	@Test
	public void hideMakesTheCornerButtonsTransparentAndClosesTheMenu() {
		mt screen = launch();
		touch(screen, MENU);
		// Hide is pressed while the menu is open and must close it too.
		touch(screen, HIDE);
		for (int id : new int[] { MENU, HIDE, COLOUR })
			assertEquals(Color.TRANSPARENT, ((Button) screen.findViewById(id)).getCurrentTextColor());
		assertNull(screen.findViewById(MOD_INFO));
		touch(screen, HIDE);
		// A second Hide brings the corner buttons back to white text.
		assertEquals(Color.WHITE, ((Button) screen.findViewById(MENU)).getCurrentTextColor());
	}

	@Test
	public void modInfoShowsTheNoticeAgainAndItsOkOnlyCloses() {
		mt screen = launchAndOk();
		touch(screen, MENU);
		screen.findViewById(MOD_INFO).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().startsWith(OMODE));
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(notice.isShowing());
		// The latest toast is still the one from opening the menu, so this OK started no count.
		assertEquals("no count started", PAUSED, ShadowToast.getTextOfLatestToast().toString());
	}

	@Test
	public void linksOpenTheirUrls() {
		mt screen = launch();
		touch(screen, MENU);
		screen.findViewById(FIRST_LINK).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call yields the second
		// link's intent.
		Intent first = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, first.getAction());
		assertEquals(Uri.parse("https://example.org/site"), first.getData());
		screen.findViewById(SECOND_LINK).performClick();
		assertEquals(Uri.parse("https://example.org/apps"), shadowOf(screen).getNextStartedActivity().getData());
	}

	// tips.txt passes its size check
	@Test
	public void tipsShowTipsTxt() {
		mt screen = launch();
		touch(screen, MENU);
		screen.findViewById(TIPS).performClick();
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(tips).getMessage().toString().startsWith("Tips:"));
		assertEquals("Got it", tips.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Showing the tips must not close mt.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void skipOpensTheAppNowAndAtEveryLaunch() {
		mt screen = launch();
		touch(screen, MENU);
		screen.findViewById(SKIP).performClick();
		assertOpensTheApp(screen);
		// Skip is saved, so a fresh launch finishes at once.
		assertOpensTheApp(launch());
	}

	@Test
	public void resetBringsBackTheDefaultsAndRestartsTheCount() {
		mt screen = launchAndOk();
		touch(screen, COLOUR);
		touch(screen, HIDE);
		touch(screen, MENU);
		// The image pick started here is never answered before Reset.
		screen.findViewById(OWN_IMAGE).performClick();
		screen.findViewById(RESET).performClick();
		assertEquals(Color.parseColor(COLORS[0]), background(screen));
		assertEquals(Color.WHITE, ((Button) screen.findViewById(HIDE)).getCurrentTextColor());
		assertNotNull(screen.findViewById(START_AREA));
		assertEquals(List.of(160, 80), images(screen));
		assertEquals("03", counter(screen));
		// Reset restarts the count without another OK.
		waitFor(() -> counter(screen).equals("02"));
	}

	@Test
	public void ownImageIsSavedAsJpegAndShownAcrossLaunches() throws Exception {
		mt screen = launch();
		touch(screen, MENU);
		screen.findViewById(OWN_IMAGE).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/images/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 20 x 10 PNG is served for the picked uri, so mt has real image bytes to decode.
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		byte[] saved = Files.readAllBytes(new File(screen.getFilesDir(), "im").toPath());
		// FF D8 is the JPEG start-of-image marker, so files/im was written as JPEG rather than
		// copied PNG.
		assertEquals((byte) 0xFF, saved[0]);
		assertEquals((byte) 0xD8, saved[1]);
		// Only the picked image shows, also after a relaunch.
		assertEquals(List.of(20), images(screen));
		assertEquals(List.of(20), images(launch()));
	}

	@Test
	public void cancelledPickShowsNoAssetImages() {
		mt screen = launch();
		touch(screen, MENU);
		screen.findViewById(OWN_IMAGE).performClick();
		// The cancelled result carries no data intent.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("only the files/im view, no asset image", 1, images(launch()).size());
	}

	@Test
	public void anotherDeviceIdResetsTheSettings() {
		mt screen = launch();
		touch(screen, COLOUR);
		// The launch after the id changes returns to the default colour and leaves no "id" key;
		// only the launch after that stores the new id.
		deviceId("490154203237518");
		assertEquals(Color.parseColor(COLORS[0]), background(launch()));
		assertFalse(screen.getSharedPreferences("mt_prefs", 0).contains("id"));
		launch();
		assertEquals("490154203237518", screen.getSharedPreferences("mt_prefs", 0).getString("id", ""));
	}

	@Test
	public void eventThrowsUntilMtHasRun() {
		// Before any launch, event throws ArithmeticException; after one launch it returns
		// normally.
		assertThrows(ArithmeticException.class, () -> mt.event(RuntimeEnvironment.getApplication()));
		launch();
		mt.event(RuntimeEnvironment.getApplication());
	}

	@Test
	public void failedPackageCheckShowsTheApkPathAndSize() {
		mt screen = launch();
		String apk = screen.getApplicationInfo().sourceDir;
		// The test package fails mt's check, so mt shows the apk path and its byte length on two
		// lines and stays open.
		assertNotNull(findText(screen, apk + "\n" + new File(apk).length()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void imageOfAnotherLengthClosesMt() {
		mt screen = launch();
		// A wrong expected length makes the rebuilt layout close mt.
		screen.leftImageLength = 1;
		screen.buildLayout();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void longerSideOver960PxTakesTheLargeSet() {
		assertEquals(List.of(160, 80), images(launch()));
		// xxhdpi triples the pixel size, pushing the longer side over 960 px; landscape swaps the
		// sides but leaves the longer one unchanged.
		RuntimeEnvironment.setQualifiers("+xxhdpi");
		assertEquals(List.of(360, 200), images(launch()));
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(List.of(360, 200), images(launch()));
	}

	static void deviceId(String id) {
		// Sets the id that the shadow TelephonyManager reports.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(id);
	}

	static mt launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs create, start and resume, and every call builds a new instance on the same
		// app data.
		return Robolectric.buildActivity(mt.class, main).setup().get();
	}

	static mt launchAndOk() {
		mt screen = launch();
		// This needs the first-run notice to be showing; without a dialog the call throws
		// NullPointerException.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return screen;
	}

	static void assertOpensTheApp(mt screen) {
		assertTrue(screen.isFinishing());
		// The app is opened through this action, not by class name.
		assertEquals("com.welrovan.Default", shadowOf(screen).getNextStartedActivity().getAction());
	}

	static void touch(mt screen, int id) {
		// The event has down and event times of 0, sits at point (0,0) and has no meta state; idle
		// then runs what the touch posted.
		screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	static String text(mt screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	static String counter(mt screen) {
		return text(screen, COUNTER);
	}

	static int background(mt screen) {
		return ((ColorDrawable) screen.relLayout.getBackground()).getColor();
	}

	/** Widths of the images shown, centre first; 0 for an empty image view. */
	static List<Integer> images(mt screen) {
		List<Integer> widths = new ArrayList<>();
		// The centre image is the last child, so walking backwards lists it first.
		for (int i = screen.relLayout.getChildCount() - 1; i >= 0; i--) {
			View child = screen.relLayout.getChildAt(i);
			if (child instanceof ImageView)
				widths.add(((ImageView) child).getDrawable() == null ? 0
						: ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().getWidth());
		}
		return widths;
	}

	static TextView findText(mt screen, String text) {
		// This returns the first match by trimmed text, or null.
		for (int i = 0; i < screen.relLayout.getChildCount(); i++)
			if (screen.relLayout.getChildAt(i) instanceof TextView
					&& ((TextView) screen.relLayout.getChildAt(i)).getText().toString().trim().equals(text))
				return (TextView) screen.relLayout.getChildAt(i);
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		// Even for 0 ms this does at least one 20 ms sleep and one idle.
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of cutting the wait short.
				throw new AssertionError(e);
			}
			idle();
		} while (System.currentTimeMillis() < end);
	}

	static void waitFor(BooleanSupplier condition) {
		// The condition gets at most 5 s, checked every 20 ms or so, and is tested once more for
		// the assertion.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			idleFor(20);
		assertTrue(condition.getAsBoolean());
	}
}
