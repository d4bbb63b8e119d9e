package com.lansaren.kylin.mysdk;

import android.app.Activity;

/** The game's base activity (in a real build the engine's player activity); the demo activity extends it. */
public class MyActivity extends Activity {
}
