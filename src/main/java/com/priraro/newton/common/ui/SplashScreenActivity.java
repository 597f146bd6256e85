package com.priraro.newton.common.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.priraro.newton.R;

/**
 * Base of the phone and TV splash screens: shows the splash layout with its progress wheel.
 */
public abstract class SplashScreenActivity extends FragmentActivity {

    protected ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Set only in this onCreate, so subclasses may use progressWheel only after calling
        // super.onCreate.
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    }
}
