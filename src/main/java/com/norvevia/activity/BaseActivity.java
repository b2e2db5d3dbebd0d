/*
 * Common parent of the screens here; adds nothing to Activity.
 */
package com.norvevia.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
