/*
 * Reads the mode, state, expected pattern and calling package from the launching intent. It then
 * compares every completed pattern with that string. A match goes through unlock, which picks the
 * next screen and always finishes this one. Fields are protected so that FingerPrintActivity can
 * reuse header, state and callingApp.
 */
package com.minolor.applock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.minolor.applock.R;
import com.minolor.applock.util.Config;
import com.minolor.applock.util.services.BlockEverOnService;

import java.util.List;

/**
 * Pattern lock screen. The right pattern does what FingerprintHandler does after a recognised
 * finger: in ONLY_CHECK_MODE it goes to the home screen, in state 2 (this app) it opens the main
 * menu, otherwise it launches the calling app, which then stays unlocked until the screen goes
 * off. Back goes to the home screen, never into the locked app.
 */
public class PatternPasswordActivity extends AppCompatActivity {
    protected PatternLockView mPatternLockView;
    protected TextView header;
    protected int state;
    protected String password;
    protected String callingApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_password);
        getSupportActionBar().hide();

        // Without the extra, state falls back to GET_THIS_APP_KEY, so a bare launch unlocks into
        // the main menu.
        state = getIntent().getIntExtra(Config.CURRENT_USING_STATE, Config.GET_THIS_APP_KEY);
        // password is null when the extra is missing. equals(null) is then false, so no drawn
        // pattern can unlock.
        password = getIntent().getStringExtra(Config.GET_PASSWORD);
        callingApp = getIntent().getStringExtra(Config.GET_CALLING_APP);

        header = findViewById(R.id.header);
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // patternToString joins the ids of the drawn dots, so dots 0, 1, 2 and 4 give
                // "0124". That text is compared exactly with the password extra.
                if (PatternLockUtils.patternToString(mPatternLockView, pattern).equals(password)) {
                    mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    unlock();
                } else {
                    mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    header.setText(R.string.wrong_pattern);
                    // Clearing right away lets the user try again; the number of wrong attempts is
                    // not counted.
                    mPatternLockView.clearPattern();
                }
            }

            @Override
            public void onCleared() {
            }
        });
    }

    private void unlock() {
        // Writing the constant first means a missing MODE extra gives false instead of a
        // NullPointerException.
        if (Config.MODE_ONLY_CHECK.equals(getIntent().getStringExtra(Config.MODE))) {
            showHomeScreen();
        } else if (state == Config.GET_THIS_APP_KEY) {
            startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
        } else {
            // The package is added before its launch, so BlockEverOnService's poll sees it as
            // unlocked when it reaches the foreground and does not reopen this screen. It stays in
            // the list until lockScreenReciver empties it at screen-off.
            BlockEverOnService.unblockedApps.add(callingApp);
            Intent intent = getPackageManager().getLaunchIntentForPackage(callingApp);
            // getLaunchIntentForPackage returns null for a package with no launch activity. In
            // that case nothing starts and the screen simply closes.
            if (intent != null) {
                startActivity(intent);
            }
        }
        // This runs in all three branches, so the lock screen never stays open after a correct
        // pattern.
        finish();
    }

    private void showHomeScreen() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press is handled. Returning true consumes it, so the default back action never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showHomeScreen();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
