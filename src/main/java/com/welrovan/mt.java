/*
 * Shows a countdown screen whose texts, colours and images come from semicolon-separated asset
 * files, with all screen state kept in the "mt_prefs" preferences. onCreate() seeds the defaults,
 * reads omode.txt and the APK size, then either builds the layout and starts the timer or goes
 * straight to GoActivity(). Each listener writes one or more preference keys and calls
 * buildLayout(), which recreates the whole view tree from those keys. SleepTimerRunnable waits on
 * a background thread and posts to SleepHandler on the main thread, which lowers number_start and
 * starts the next wait until the count reaches zero.
 */
package com.welrovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launcher screen shown before the activity with action packageName + ".Default". It counts down
 * "number_start" timer ticks and then starts that activity. All state lives in "mt_prefs" and the
 * layout is rebuilt by buildLayout() after every change.
 */
public class mt extends Activity {
	/**
	 * Only checkDevice() writes "o" and def() never removes it, so once checkDevice() has run in
	 * this app this returns normally from then on.
	 */
	public static void event(Context e) {
		SharedPreferences sharedPreferences = e
				.getSharedPreferences("mt_prefs", MODE_PRIVATE);
		// Throws an ArithmeticException as long as checkDevice() has never run
		if (sharedPreferences.getInt("o", 0) == 0) {
			// The division uses constant ints, so it is evaluated at run time and throws; the
			// suppression only silences the warning about the unused local.
			@SuppressWarnings("unused")
			int crash = 8 / 0;
		}
	}

	/**
	 * Both colours are placed unquoted into an HTML font colour attribute for the stop and start
	 * toasts, so they must be values Html.fromHtml() accepts there.
	 */
	String startColor;
	String stopColor;
	/**
	 * Expected byte counts of the two image assets, checked in buildLayout(). Until the
	 * screen-size branch first assigns them, Java's defaults apply: 0 for these lengths and null
	 * for the ids below.
	 */
	long leftImageLength;
	long rightImageLength;
	String rightImageId;
	String leftImageId;
	/**
	 * Filled in onCreate() from omode.txt indexes 0, 2, 4 and 6 and read only by modinfo().
	 */
	String omodeMessage;
	String omodePositiveText;
	String omodeMessageColor;
	String omodeButtonColor;
	String textColor;
	String panelColor;
	String startMessage;
	String stopMessage;
	/**
	 * Decimal byte length of the installed APK file; shown with apkPath in buildLayout() only when
	 * "w" is 1.
	 */
	String apkSize;
	String packageName;
	String apkPath;
	RelativeLayout relLayout;
	String version = "1.2";
	/**
	 * Request code that onActivityResult() matches to recognise the image picker's result.
	 */
	private final int Pick_image = 1;
	/**
	 * Each stream is opened and closed inside a single method call; the fields do not carry them
	 * between calls.
	 */
	InputStream stringsStream;
	InputStream omodeStream;
	InputStream colorStream;
	InputStream tipsStream;

	/**
	 * Does nothing; checkDevice() calls it before writing "o".
	 */
	public void Custom() {
		return;
	}

	private void data_data() {
		return;
	}

	/**
	 * Setting "load" to 1 before the rebuild makes buildLayout() show the strings[31] panel.
	 * onBackPressed() then finishes this screen so it is not left under the started activity.
	 */
	public void GoActivity() {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"mt_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editorLoad = sharedPreferences.edit();
		editorLoad.putInt("load", 1);
		editorLoad.apply();
		buildLayout();
		// Implicit intent that matches by action only; startActivity() throws
		// ActivityNotFoundException if no activity declares this action.
		Intent intent = new Intent(packageName + ".Default");
		mt.this.startActivity(intent);
		// onBackPressed() also runs onStop(), which sets sleep_on to 0, so any running timer
		// thread ends early and SleepHandler ignores its message.
		mt.this.onBackPressed();
	}

	/**
	 * Removing keys makes every later getInt() fall back to its default: asset images (my_img 0),
	 * normal start (delete 0), visible buttons, colour index 0, closed menu, and a count of 3. The
	 * keys "o", "id", "w", "modinfo", "omode_check", "load" and "sleep_on" are kept.
	 */
	public void def() {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"mt_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("my_img");
		editor.remove("delete");
		editor.remove("hide_btn");
		editor.remove("color");
		editor.remove("active");
		editor.remove("number_start");
		editor.apply();
		buildLayout();
	}

	public void checkDevice() {

		data_data();
		Android_data();
		Custom();
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"mt_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editorOk = sharedPreferences.edit();
		// Writing "o" is what lets event() return without throwing from now on.
		editorOk.putInt("o", 1);
		editorOk.apply();
		// getDeviceId() requires the READ_PHONE_STATE permission.
		final TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		String storedId = sharedPreferences.getString("id", "0");
		// The default "0" means no id is stored yet. First run: the current id is stored and def()
		// resets the screen. A stored id that differs: it is removed, so the next launch stores
		// the new one, and def() resets again. A matching id changes nothing.
		if (storedId.compareTo("0") == 0) {
			editorOk.putString("id", deviceId);
			editorOk.apply();
			def();
		} else if (storedId.compareTo(deviceId) != 0) {
			editorOk.remove("id");
			editorOk.apply();
			def();
		}
	}

	public void pickImage() {
		// The chosen image comes back through onActivityResult() with request code Pick_image.
		Intent imageIntent = new Intent(Intent.ACTION_PICK);
		imageIntent.setType("image/*");
		startActivityForResult(imageIntent, Pick_image);
	}

	public void buildLayout() {
		// A fresh RelativeLayout replaces the content view on every call, so every view and
		// listener is recreated. The setId() values below exist only so the relative layout rules
		// can refer to other views.
		relLayout = new RelativeLayout(this);
		LayoutParams relParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setContentView(relLayout, relParams);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"mt_items/fonts/font00.ttf");
		// Expected byte length of string.txt; any other size closes the screen.
		long strings_length = 460;
		try {
			stringsStream = getAssets().open("mt_items/txt/string.txt");

			// Closes the screen when the asset size differs from the expected one
			if (strings_length != stringsStream.available()) {
				mt.this.onBackPressed();
			}
			// Relies on available() giving the whole asset size and on one read() filling the
			// buffer.
			byte[] buffer = new byte[stringsStream.available()];
			stringsStream.read(buffer);
			stringsStream.close();
			String mt_string = new String(buffer);
			// Only odd indexes from 1 to 39 are read, so the split needs at least 40 parts. A
			// shorter file throws ArrayIndexOutOfBoundsException, which the IOException handlers
			// below do not catch.
			String[] strings = mt_string.split(";");
			textColor = strings[27];
			panelColor = strings[29];
			stopMessage = strings[33];
			stopColor = strings[35];
			startMessage = strings[37];
			startColor = strings[39];
			InputStream is;
			try {
				is = getAssets().open("mt_items/txt/colors.txt");
				byte[] buffercol = new byte[is.available()];
				is.read(buffercol);
				is.close();
				String mt_col = new String(buffercol);
				// col is indexed by "color", which ColorCycleListener keeps between 0 and 27, so
				// colors.txt needs at least 28 entries.
				String[] col = mt_col.split(";");
				final SharedPreferences sharedPreferences = getSharedPreferences(
						"mt_prefs", MODE_PRIVATE);
				int clr = sharedPreferences.getInt("color", 0);
				int my_img = sharedPreferences.getInt("my_img", 0);
				int active = sharedPreferences.getInt("active", 0);
				// Color.parseColor() throws IllegalArgumentException for a string it cannot parse.
				relLayout.setBackgroundColor(Color.parseColor(col[clr]));
				// my_img 0 shows the two asset images; otherwise the image saved by
				// onActivityResult() in files/im is shown. decodeFile() gives null when that file
				// is missing, and the ImageView then stays empty.
				if (my_img == 0) {
					try {
						RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// The image is decoded from an asset with this name, and its size must
						// match leftImageLength. The id and the length are assigned further down
						// by the screen-size branch, so each call uses the values left by the
						// previous call.
						InputStream imagestream = getAssets()
								.open("mt_items/sound/sound" + leftImageId
										+ ".ogg");
						if (leftImageLength != imagestream.available()) {
							onBackPressed();
						}
						ImageView imageView = new ImageView(this);
						Bitmap bitmapImage = BitmapFactory
								.decodeStream(imagestream);
						imagestream.close();
						imageView.setImageBitmap(bitmapImage);
						relLayout.addView(imageView, params0);
					} catch (Throwable retException) {
						retException.printStackTrace();
					}
					try {
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params1.addRule(RelativeLayout.CENTER_IN_PARENT);
						params1.topMargin = 60;
						params1.bottomMargin = 60;
						params1.leftMargin = 30;
						params1.rightMargin = 30;
						InputStream imagestream = getAssets()
								.open("mt_items/sound/sound" + rightImageId
										+ ".ogg");
						if (rightImageLength != imagestream.available()) {
							onBackPressed();
						}
						ImageView imageView = new ImageView(this);
						Bitmap bitmapImage = BitmapFactory
								.decodeStream(imagestream);
						imagestream.close();
						imageView.setImageBitmap(bitmapImage);
						relLayout.addView(imageView, params1);
					} catch (Throwable retException) {
						retException.printStackTrace();
					}
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					ImageView imageView = new ImageView(this);
					Bitmap bitmapImage = BitmapFactory
							.decodeFile(getFilesDir() + "/" + "im");
					imageView.setImageBitmap(bitmapImage);
					relLayout.addView(imageView, params);
				}
				// Stretches between the view with id 4 (activeButton) and the one with id 5
				// (counterButton), giving a transparent start area that covers the middle of the
				// screen.
				LayoutParams relParams0 = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				relParams0.addRule(RelativeLayout.BELOW, 4);
				relParams0.addRule(RelativeLayout.ABOVE, 5);
				relParams0.topMargin = 15;
				Button startButton = new Button(this);
				startButton.setTypeface(font);
				startButton.setId(15);
				startButton.setBackgroundColor(Color.TRANSPARENT);
				startButton.setOnTouchListener(new StartTouchListener());
				// Only onCreate() and onStop() set 3, and SleepHandler lowers it one step at a
				// time, so the label runs from "03" to "00".
				String numberStart = Integer.toString(sharedPreferences.getInt(
						"number_start", 3));
				final LayoutParams relParams2 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relParams2.bottomMargin = 10;
				relParams2.rightMargin = 10;
				Button counterButton = new Button(this);
				counterButton.setText("0" + numberStart + "\t");
				counterButton.setId(5);
				counterButton.setTextColor(Color.parseColor(textColor));
				counterButton
						.setBackgroundColor(Color.parseColor(strings[25]));
				counterButton.setTypeface(font);
				relLayout.addView(counterButton, relParams2);
				counterButton
						.setOnTouchListener(new CounterTouchListener());
				LayoutParams relParams3 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relParams3.topMargin = 10;
				relParams3.leftMargin = 10;
				Button activeButton = new Button(this);
				// The visible label comes from string.txt index 5; this button toggles the menu
				// panel.
				activeButton.setText(strings[5]);
				activeButton.setId(4);
				activeButton.setTypeface(font);
				relLayout.addView(activeButton, relParams3);
				activeButton
						.setOnTouchListener(new ActiveToggleListener());
				LayoutParams relParams4 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
				relParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relParams4.bottomMargin = 10;
				Button hideButton = new Button(this);
				hideButton.setText(strings[1]);
				hideButton.setId(1);
				hideButton.setTypeface(font);
				relLayout.addView(hideButton, relParams4);
				hideButton
						.setOnTouchListener(new HideButtonListener());
				LayoutParams relParams5 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relParams5.topMargin = 10;
				relParams5.rightMargin = 10;
				Button colorButton = new Button(this);
				colorButton.setText(strings[3]);
				colorButton.setId(2);
				colorButton.setTypeface(font);
				relLayout.addView(colorButton, relParams5);
				colorButton
						.setOnTouchListener(new ColorCycleListener());
				LayoutParams relParams6 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams6.addRule(RelativeLayout.CENTER_HORIZONTAL);
				relParams6.addRule(RelativeLayout.ABOVE, 1);
				// "load" is 1 only between GoActivity() and the next onCreate(), which resets it
				// to 0.
				int load = sharedPreferences.getInt("load", 0);
				TextView loadPanel = new TextView(this);
				loadPanel
						.setText("\t" + strings[31] + "\t");
				loadPanel.setTextColor(Color.parseColor(textColor));
				loadPanel.setBackgroundColor(Color.parseColor(panelColor));
				loadPanel.setTypeface(font);
				if (load == 1)
					relLayout.addView(loadPanel, relParams6);
				LayoutParams relParams7 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relParams7.addRule(RelativeLayout.BELOW, 4);
				relParams7.addRule(RelativeLayout.ALIGN_RIGHT, 10);
				relParams7.topMargin = 10;
				relParams7.leftMargin = 10;
				Button modinfoButton = new Button(this);
				modinfoButton.setText(strings[7]);
				modinfoButton.setId(6);
				modinfoButton.setTypeface(font);
				modinfoButton.setOnClickListener(new ModInfoClickListener());
				LayoutParams relParams8 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams8.addRule(RelativeLayout.BELOW, 4);
				relParams8.addRule(RelativeLayout.RIGHT_OF, 6);
				relParams8.addRule(RelativeLayout.ALIGN_RIGHT, 12);
				relParams8.topMargin = 10;
				relParams8.leftMargin = 10;
				Button btn_channel = new Button(this);
				btn_channel.setText(strings[9]);
				btn_channel.setId(8);
				btn_channel.setTypeface(font);
				btn_channel
						.setOnClickListener(new FirstLinkClickListener(strings));
				LayoutParams relParams13 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams13.addRule(RelativeLayout.BELOW, 4);
				relParams13.addRule(RelativeLayout.RIGHT_OF, 8);
				relParams13.topMargin = 10;
				relParams13.leftMargin = 10;
				Button btn_advices = new Button(this);
				btn_advices.setText(strings[17]);
				btn_advices.setId(16);
				btn_advices.setTypeface(font);
				btn_advices.setOnClickListener(new TipClickListener());
				LayoutParams relParams9 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams9.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relParams9.addRule(RelativeLayout.BELOW, 8);
				relParams9.topMargin = 10;
				relParams9.leftMargin = 10;
				Button btn_apps = new Button(this);
				btn_apps.setText(strings[11]);
				btn_apps.setId(10);
				btn_apps.setTypeface(font);
				btn_apps.setOnClickListener(new SecondLinkClickListener(strings));
				LayoutParams relParams10 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams10.addRule(RelativeLayout.RIGHT_OF, 10);
				relParams10.addRule(RelativeLayout.BELOW, 8);
				relParams10.topMargin = 10;
				relParams10.leftMargin = 10;
				Button btn_delete = new Button(this);
				btn_delete.setText(strings[13]);
				btn_delete.setId(12);
				btn_delete.setTypeface(font);
				btn_delete.setOnClickListener(new DeleteClickListener());
				LayoutParams relParams14 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams14.addRule(RelativeLayout.BELOW, 8);
				relParams14.addRule(RelativeLayout.RIGHT_OF, 12);
				relParams14.addRule(RelativeLayout.ALIGN_RIGHT, 16);
				relParams14.topMargin = 10;
				relParams14.leftMargin = 10;
				Button btn_reset = new Button(this);
				btn_reset.setText(strings[19]);
				btn_reset.setId(18);
				btn_reset.setTypeface(font);
				btn_reset.setOnClickListener(new ResetClickListener());
				LayoutParams relParams11 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relParams11.addRule(RelativeLayout.ALIGN_RIGHT, 16);
				relParams11.addRule(RelativeLayout.BELOW, 12);
				relParams11.topMargin = 10;
				relParams11.leftMargin = 10;
				Button pickImageButton = new Button(this);
				pickImageButton.setText(strings[15]);
				pickImageButton.setId(14);
				pickImageButton.setTypeface(font);
				pickImageButton
						.setOnClickListener(new PickImageClickListener());
				// With "active" 1 the seven menu buttons are added and the start area is left out;
				// with 0 only the start area is added. Rules that point at an id left out of the
				// layout have nothing to anchor to.
				if (active == 1) {
					relLayout.addView(btn_reset, relParams14);
					relLayout.addView(pickImageButton, relParams11);
					relLayout.addView(btn_delete, relParams10);
					relLayout.addView(btn_advices, relParams13);
					relLayout.addView(btn_apps, relParams9);
					relLayout.addView(btn_channel, relParams8);
					relLayout.addView(modinfoButton, relParams7);
				} else {
					relLayout.addView(startButton, relParams0);
				}
				// Both orientation branches set the same values, so the test is in effect whether
				// the longer side exceeds 960 px. Example: 1080 x 1920 portrait gives height 1920
				// > 960, so the large text sizes and image ids "02"/"00" apply. The image ids and
				// lengths set here are used by the next call, since the images were already built
				// above.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int height = dm.heightPixels;
				int width = dm.widthPixels;
				if (width > height) {
					if (width > 960) {
						// Changing relParams6 after addView() still takes effect, since the panel
						// keeps a reference to this params object and reads it at the next layout
						// pass.
						relParams6.bottomMargin = 45;
						loadPanel.setTextSize(25);
						colorButton.setTextSize(50);
						hideButton.setTextSize(40);
						activeButton.setTextSize(50);
						counterButton.setTextSize(60);
						pickImageButton.setTextSize(30);
						btn_reset.setTextSize(30);
						btn_delete.setTextSize(30);
						btn_apps.setTextSize(30);
						btn_advices.setTextSize(30);
						btn_channel.setTextSize(30);
						modinfoButton.setTextSize(30);
						leftImageLength = 180223;
						rightImageLength = 122405;
						leftImageId = "02";
						rightImageId = "00";
					} else {
						// This smaller branch sets no sizes for the seven menu buttons, which keep
						// their default text size.
						relParams6.bottomMargin = 30;
						loadPanel.setTextSize(18);
						colorButton.setTextSize(25);
						hideButton.setTextSize(17);
						activeButton.setTextSize(25);
						counterButton.setTextSize(30);
						leftImageLength = 84680;
						rightImageLength = 100320;
						leftImageId = "01";
						rightImageId = "03";
					}
				} else {
					if (height > 960) {
						relParams6.bottomMargin = 45;
						loadPanel.setTextSize(25);
						colorButton.setTextSize(50);
						hideButton.setTextSize(40);
						activeButton.setTextSize(50);
						counterButton.setTextSize(60);
						pickImageButton.setTextSize(30);
						btn_reset.setTextSize(30);
						btn_delete.setTextSize(30);
						btn_apps.setTextSize(30);
						btn_advices.setTextSize(30);
						btn_channel.setTextSize(30);
						modinfoButton.setTextSize(30);
						leftImageLength = 180223;
						rightImageLength = 122405;
						leftImageId = "02";
						rightImageId = "00";
					} else {
						relParams6.bottomMargin = 30;
						loadPanel.setTextSize(18);
						colorButton.setTextSize(25);
						hideButton.setTextSize(17);
						activeButton.setTextSize(25);
						counterButton.setTextSize(30);
						leftImageLength = 84680;
						rightImageLength = 100320;
						leftImageId = "01";
						rightImageId = "03";
					}
				}
				int hide_btn = sharedPreferences.getInt("hide_btn", 0);
				// With hide_btn 1 the three buttons are made fully transparent but stay in the
				// layout, so they still receive touches.
				if (hide_btn == 0) {
					activeButton
							.setBackgroundColor(Color.parseColor(strings[25]));
					activeButton.setTextColor(Color.parseColor(textColor));
					hideButton
							.setBackgroundColor(Color.parseColor(strings[25]));
					hideButton.setTextColor(Color.parseColor(textColor));
					colorButton
							.setBackgroundColor(Color.parseColor(strings[25]));
					colorButton.setTextColor(Color.parseColor(textColor));
				} else {
					activeButton
							.setBackgroundColor(Color.TRANSPARENT);
					activeButton.setTextColor(Color.TRANSPARENT);
					hideButton
							.setBackgroundColor(Color.TRANSPARENT);
					hideButton.setTextColor(Color.TRANSPARENT);
					colorButton
							.setBackgroundColor(Color.TRANSPARENT);
					colorButton.setTextColor(Color.TRANSPARENT);
				}
				LayoutParams relParams15 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relParams15.addRule(RelativeLayout.CENTER_VERTICAL);
				relParams15.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relParams15.bottomMargin = 15;
				TextView apkInfo = new TextView(this);
				apkInfo.setText(apkPath + "\n" + apkSize);
				apkInfo.setTextSize(12);
				apkInfo.setTextColor(Color.parseColor(textColor));
				apkInfo.setBackgroundColor(Color.parseColor(panelColor));
				// "w" is set by the APK size test in onCreate(); only the value 1 shows the path
				// and size panel.
				int w = sharedPreferences.getInt("w", 0);
				if (w == 1)
					relLayout.addView(apkInfo, relParams15);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void message_stop() {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"mt_prefs", MODE_PRIVATE);
		// A missing key reads as 1, meaning the countdown is running.
		int sleep_on = sharedPreferences.getInt("sleep_on", 1);
		if (sleep_on == 1) {
			Toast toast = Toast
					.makeText(
							getBaseContext(),
							Html.fromHtml("<b><font color="
									+ stopColor + ">" + stopMessage + "</font>"),
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// onStop() sets sleep_on to 0 and number_start back to 3, which ends the timer thread
			// and makes SleepHandler ignore its message.
			onStop();
		}
	}

	public void modinfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so it closes only through its one positive button,
		// handled by ModInfoOkListener.
		builder.setMessage(
				Html.fromHtml("<b><font color="
						+ omodeMessageColor + ">" + omodeMessage
						+ "</font>"))
				.setCancelable(false)
				.setPositiveButton(
						Html.fromHtml("<b><font color="
								+ omodeButtonColor + ">"
								+ omodePositiveText + "</font>"),
						new ModInfoOkListener()).show();
	}

	/**
	 * my_img was already set to 1 before the picker opened. A cancelled pick therefore still
	 * switches buildLayout() to files/im, showing the previous image or nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case Pick_image:
			if (resultCode == RESULT_OK) {
				try {
					ImageView imageView = new ImageView(this);
					// The stream is decoded into an ImageView and the bitmap is read back from its
					// BitmapDrawable so it can be saved as a JPEG at quality 85 in files/im,
					// replacing any earlier file.
					Uri selectedImage = imageReturnedIntent.getData();
					InputStream pickedStream = getContentResolver()
							.openInputStream(selectedImage);
					imageView.setImageBitmap(BitmapFactory
							.decodeStream(pickedStream));
					pickedStream.close();
					try {
						final String my_img_dir = getFilesDir() + "/" + "im";
						OutputStream fOut = null;
						File file = new File(my_img_dir);

						fOut = new FileOutputStream(file);
						try {
							// If decoding gave no bitmap, getDrawable() returns null and the cast
							// call throws. The catch below absorbs that, and nothing is written
							// beyond the opened file.
							Bitmap bmp = ((BitmapDrawable) imageView.getDrawable())
									.getBitmap();
							bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The layout is rebuilt even if saving failed, so it then shows whatever
					// files/im contains.
					buildLayout();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; onStop() is called directly as well, so sleep_on and
		// number_start are reset at once rather than when the system stops the activity.
		super.onBackPressed();
		onStop();
		mt.this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getApplicationContext().getPackageName();
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"mt_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Each launch starts with the count at 3, the timer allowed to run, the load panel hidden
		// and the menu closed.
		editor.putInt("number_start", 3);
		editor.putInt("sleep_on", 1);
		editor.putInt("load", 0);
		editor.putInt("active", 0);
		editor.apply();

		try {
			omodeStream = getAssets().open("mt_items/txt/omode.txt");
			byte[] buffer = new byte[omodeStream.available()];
			omodeStream.read(buffer);
			omodeStream.close();
			String om = new String(buffer);
			String[] strings = om.split(";");
			omodeMessage = strings[0];
			omodePositiveText = strings[2];
			omodeMessageColor = strings[4];
			omodeButtonColor = strings[6];
			try {
				apkPath = getPackageManager().getApplicationInfo(packageName,
						0).sourceDir;
				// File.length() gives the size in bytes, and it is kept as a decimal string for
				// the substring test below.
				apkSize = Long.toString(new java.io.File(apkPath).length());
				try {
					// Indexes 10, 8 and 12 of omode.txt must parse as integers. A parse error or a
					// missing index is caught as Throwable and closes the screen.
					Integer getCurrentVersion = new Integer(strings[10]
							.toString());
					Integer getValue = new Integer(strings[8].toString());
					Integer getSumme = new Integer(strings[12].toString());
					// Example: if strings[12] is "1000", the search string is "1200", and an
					// apkSize of "51200" contains it.
					Integer result_summe = getSumme + 200;
					String string_summe = result_summe.toString();
					// Comparing an Integer with an int literal unboxes it, so this is a numeric
					// test. Outcomes: index 10 equal to 58 gives w 0. Otherwise, if the size
					// contains the sum, w is 0. Otherwise, index 8 equal to 58 gives w 1, and any
					// other value gives w 0 and closes the screen.
					if (getCurrentVersion != 58) {
						if (apkSize.contains(string_summe)) {
							editor.putInt("w", 0);
							editor.apply();
						} else {
							if (getValue != 58) {
								editor.putInt("w", 0);
								editor.apply();
								onBackPressed();
							} else {
								editor.putInt("w", 1);
								editor.apply();
							}
						}
					} else {
						editor.putInt("w", 0);
						editor.apply();
					}
				} catch (Throwable numberex) {
					onBackPressed();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Read before the dialog and the layout. DeleteClickListener sets it to 1 and def()
		// removes it.
		int delete = sharedPreferences.getInt("delete", 0);
		final int modInfoChecked = sharedPreferences.getInt("modinfo", 0);
		// The dialog appears once per install. onStop() first sets sleep_on to 0, so the timer
		// started below ends at once, and the countdown only begins when the dialog's OK calls
		// sleep_start().
		if (modInfoChecked == 0) {
			onStop();
			modinfo();
			editor.putInt("modinfo", 1);
			editor.apply();
		}

		// With delete 1 the countdown is skipped and the target activity starts right away.
		if (delete == 0) {
			buildLayout();
			sleep();
		} else {
			GoActivity();
		}
		// Runs on every launch and after the branch above, so a device id change resets the
		// preferences through def().
		checkDevice();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds after each return to the screen, for example from the image picker or a link,
		// so the view reflects preferences changed meanwhile.
		buildLayout();
	}

	@Override
	public void onStop() {
		super.onStop();
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"mt_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Turning sleep_on off ends any running timer and makes SleepHandler ignore messages; the
		// count goes back to 3 so the next start begins at "03".
		editor.putInt("sleep_on", 0);
		editor.putInt("number_start", 3);
		editor.apply();
	}

	public void sleep() {
		// Each call starts a new thread, and the field keeps only the most recent one.
		sleepThread = new Thread(new SleepTimerRunnable());
		sleepThread.start();
	}

	public void sleep_start() {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				"mt_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Must be set before sleep(), or the new thread would read 0 and end at once.
		editor.putInt("sleep_on", 1);
		editor.apply();
		sleep();
		Toast toast = Toast
				.makeText(
						getBaseContext(),
						Html.fromHtml("<b><font color=" + startColor
								+ ">" + startMessage + "</font>"),
						Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void tip() {
		try {
			// tips.txt must be exactly 3008 bytes. Its indexes 0, 2, 4 and 6 give the message, the
			// button text, the message colour and the button colour.
			tipsStream = getAssets().open("mt_items/txt/tips.txt");
			long checker_value = 3008;
			if (checker_value != tipsStream.available()) {
				mt.this.onBackPressed();
			}
			byte[] buffer = new byte[tipsStream.available()];
			tipsStream.read(buffer);
			tipsStream.close();
			String mt_tip = new String(buffer);
			String[] tips = mt_tip.split(";");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					Html.fromHtml("<b><font color=" + tips[4]
							+ ">" + tips[0] + "</font>"))
					.setCancelable(false)
					.setPositiveButton(
							Html.fromHtml("<b><font color=" + tips[6]
									+ ">" + tips[2] + "</font>"), null).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class ActiveToggleListener implements View.OnTouchListener {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			// message_stop() stops a running countdown first, so opening the menu never lets the
			// timer launch the target activity. Returning false leaves the event unconsumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				message_stop();
				final SharedPreferences sharedPreferences = getSharedPreferences(
						"mt_prefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = getSharedPreferences(
						"mt_prefs", MODE_PRIVATE).edit();
				int active = sharedPreferences.getInt("active", 0);
				if (active == 0) {
					editor.putInt("active", 1);
					editor.apply();
				} else {
					editor.putInt("active", 0);
					editor.apply();
				}
				buildLayout();
			}
			return false;
		}
	}

	class ColorCycleListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				message_stop();
				SharedPreferences.Editor colorEditor = getSharedPreferences(
						"mt_prefs", MODE_PRIVATE).edit();
				int color = getSharedPreferences("mt_prefs", MODE_PRIVATE)
						.getInt("color", 0);
				// Cycles the colour index through 0 to 27: 26 becomes 27, and 27 wraps to 0.
				if (color > 26) {
					colorEditor.putInt("color", 0);
					colorEditor.apply();
				} else {
					colorEditor.putInt("color", color + 1);
					colorEditor.apply();
				}
				buildLayout();
			}
			return false;
		}
	}

	class DeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final SharedPreferences sharedPreferences = getSharedPreferences(
					"mt_prefs", MODE_PRIVATE);
			SharedPreferences.Editor editorDelete = sharedPreferences.edit();
			// Stays set across launches, so each later onCreate() calls GoActivity() directly
			// until def() removes it.
			editorDelete.putInt("delete", 1);
			editorDelete.apply();
			GoActivity();
		}
	}

	class FirstLinkClickListener implements View.OnClickListener {
		private final String[] strings;

		FirstLinkClickListener(String[] strings_clone) {
			strings = strings_clone;
		}

		@Override
		public void onClick(View v) {
			// strings is the array this buildLayout() call built, and index 21 must hold a URI
			// that some activity can view, or startActivity() throws.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strings[21]));
			mt.this.startActivity(intent);
		}
	}

	class HideButtonListener implements View.OnTouchListener {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			// Unlike the other top buttons, this one does not stop the countdown.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				SharedPreferences.Editor editor = getSharedPreferences(
						"mt_prefs", MODE_PRIVATE).edit();
				int hide_btn = getSharedPreferences("mt_prefs", MODE_PRIVATE).getInt(
						"hide_btn", 0);
				if (hide_btn == 0) {
					int b_active = getSharedPreferences("mt_prefs", MODE_PRIVATE).getInt(
							"active", 0);
					// Hiding the buttons also closes the menu panel, so the panel's buttons are
					// not left showing.
					if (b_active == 1) {
						editor.putInt("active", 0);
						editor.apply();
					}
					editor.putInt("hide_btn", 1);
					editor.apply();
				} else {
					editor.putInt("hide_btn", 0);
					editor.apply();
				}
				buildLayout();
			}
			return false;
		}
	}

	class ModInfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			modinfo();

		}
	}

	class ModInfoOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			final SharedPreferences sharedPreferences = getSharedPreferences(
					"mt_prefs", MODE_PRIVATE);
			// Only the first confirmation starts the countdown; later ones from the menu button
			// just close the dialog.
			int omodeChecked = sharedPreferences.getInt("omode_check", 0);
			if (omodeChecked == 0) {
				SharedPreferences.Editor editor = getSharedPreferences(
						"mt_prefs", MODE_PRIVATE).edit();
				editor.putInt("omode_check", 1);
				editor.apply();
				sleep_start();
			}
		}
	}

	class PickImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editorMy_img = getSharedPreferences(
					"mt_prefs", MODE_PRIVATE).edit();
			editorMy_img.putInt("my_img", 1);
			editorMy_img.apply();
			pickImage();
		}
	}

	class ResetClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editorStart = getSharedPreferences(
					"mt_prefs", MODE_PRIVATE).edit();
			// With the key removed, getInt() reads the default 1, so the countdown counts as
			// running.
			editorStart.remove("sleep_on");
			editorStart.apply();
			def();
			// def() has removed number_start, so the new countdown begins at the default of 3.
			sleep();
		}
	}

	class SecondLinkClickListener implements View.OnClickListener {
		private final String[] strings;

		SecondLinkClickListener(String[] strings_clone) {
			strings = strings_clone;
		}

		@Override
		public void onClick(View v) {
			// Index 23 must hold a URI that some activity can view, or startActivity() throws.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strings[23]));
			mt.this.startActivity(intent);
		}
	}

	class SleepTimerRunnable implements Runnable {
		@Override
		public void run() {
			// 2000 passes with Thread.sleep(1) each, so one tick takes at least about two seconds.
			// sleep_on is read again on every pass, so stopping takes effect within a millisecond
			// or so.
			int timer = 2000;
			while (timer > 0) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"mt_prefs", MODE_PRIVATE);
				int sleep_on = sharedPreferences.getInt("sleep_on", 1);
				if (sleep_on == 1)
					timer--;
				else
					timer = 0;
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The message is sent even when the loop ended early, so SleepHandler checks sleep_on
			// itself before acting.
			handlerSleep.sendEmptyMessage(0);
		}
	}

	/**
	 * Created as a field of the activity, it is bound to the looper of the thread that built the
	 * activity, so buildLayout() and GoActivity() run there and not on the timer thread.
	 */
	class SleepHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences.Editor editorCount = getSharedPreferences(
					"mt_prefs", MODE_PRIVATE).edit();
			SharedPreferences sharedPreferences = getSharedPreferences(
					"mt_prefs", MODE_PRIVATE);
			int sleep_on = sharedPreferences.getInt("sleep_on", 1);
			int number_start = sharedPreferences.getInt("number_start", 3);
			if (sleep_on == 1) {
				// Starting from 3, ticks take the count 3 to 2, 2 to 1 and 1 to 0, and the fourth
				// tick sees 0 and calls GoActivity(). That is four timer runs before launch.
				if (number_start == 0)
					GoActivity();
				else {
					editorCount.putInt("number_start", (number_start - 1));
					editorCount.apply();
					sleep();
					buildLayout();
				}
			}
		}
	}

	class CounterTouchListener implements View.OnTouchListener {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				final SharedPreferences sharedPreferences = getSharedPreferences(
						"mt_prefs", MODE_PRIVATE);
				int sleep_on = sharedPreferences.getInt("sleep_on", 1);
				// While running, a touch stops the countdown. While stopped, it restarts from 3,
				// because onStop() reset number_start when the countdown stopped.
				if (sleep_on == 1) {
					message_stop();
					buildLayout();
				} else {
					sleep_start();
				}
			}
			return false;
		}
	}

	class StartTouchListener implements View.OnTouchListener {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Touching the transparent central area starts the target activity without waiting
				// for the countdown.
				GoActivity();
			}
			return false;
		}
	}

	class TipClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			tip();
		}
	}

	@SuppressWarnings("unused")
	private void Android_data() {
		return;
	}

	Thread sleepThread;
	/**
	 * Built during activity construction, so it exists before onCreate() can call sleep(), whose
	 * thread posts to it.
	 */
	Handler handlerSleep = new SleepHandler();
}
