package com.priraro.newton.common.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the AppCompat activities.
 */
public abstract class BaseActivityAppCompat extends AppCompatActivity {
}
