package com.valvaren.pianolite;

import android.app.Activity;

/**
 * Base of the secondary screens. When exitOnDestroy is set, OptionActivity ends the process as it
 * is destroyed.
 */
public class BaseActivity extends Activity {
	protected boolean exitOnDestroy = false;
}
