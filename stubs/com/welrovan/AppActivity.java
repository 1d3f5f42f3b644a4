/*
 * Stand-in for the host app's own activity, the one that answers the action
 * "com.welrovan.Default". The real app is not part of this project; this one only calls
 * mt.event(this) as the app does when it starts, and shows that it opened.
 */
package com.welrovan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AppActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mt.event(this);
		TextView opened = new TextView(this);
		opened.setText("The app's activity is open");
		setContentView(opened);
	}
}
