package com.priraro.newton.common.ui;

import android.app.Activity;

/**
 * Base of the activities that host framework fragments (TV).
 */
public abstract class BaseActivity extends Activity {
}
