package com.welvanex.pac.base;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Base of the app's screens: a plain Activity whose getSupportActionBar() hands out the
 * platform ActionBar (null when the window's theme has none).
 */
public class BaseActivity extends Activity {

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
