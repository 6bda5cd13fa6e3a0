package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity (only on Google's own repository, not reached
 * here): a plain Activity is all its caller needs.
 */
public class AppCompatActivity extends Activity {
}
