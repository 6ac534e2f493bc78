package com.gartaro.lightpad;

import android.content.Intent;
import android.os.Bundle;

import com.gartaro.AGartaroActivity;

/**
 * The SplashScreenActivity displays a splash screen when the app is opening and forwards to the MainActivity.
 */

public class SplashScreenActivity extends AGartaroActivity {

    /**
     * This value is never read. The splash forwards to MainActivity as soon as onCreate runs.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The forward happens only on a fresh start. On recreation with saved state it is skipped,
        // so MainActivity is not launched twice.
        if (savedInstanceState == null) {
            Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
