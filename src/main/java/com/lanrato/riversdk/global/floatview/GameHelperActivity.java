package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game helper screen opened from the float menu.
 */
public class GameHelperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("pending");
    }
}
