package in.live.radiofm.ui.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import in.live.radiofm.utils.LocaleHelper;

/**
 * Base of the app's screens: every activity built on it resolves its resources in the language
 * stored in Settings, because the base context is wrapped before the activity attaches to it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
