package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx's FragmentActivity (androidx is not served here). A plain Activity; the
 * code that extends it uses only Activity members.
 */
public class FragmentActivity extends Activity {
}
