/*
 * Builds the settings screen: a switch mirrored to the BLOCK_SYS_MONITOR flag in the
 * APP_PREFERENCES file, and three buttons. Each button starts another screen and then finishes
 * this one, so back does not return here.
 */
package com.minolor.applock.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.minolor.applock.R;
import com.minolor.applock.util.Config;

/**
 * Settings page: the "lock the phone at screen-on" switch that lockScreenReciver reads, changing
 * the pattern, and links to the main menu and to the feedback form.
 */
public class MePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_page);

        // This is the same preferences file that BlockEverOnService reads for protected packages
        // and the stored pattern.
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        Switch blockSysMonitor = findViewById(R.id.blockSysMonitor);
        // A missing key reads as false, so the switch starts off until the user first turns it on.
        blockSysMonitor.setChecked(prefs.getBoolean(getString(R.string.BLOCK_SYS_MONITOR), false));
        blockSysMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is written at once with apply(), which saves in the background;
                // there is no separate save step.
                prefs.edit().putBoolean(getString(R.string.BLOCK_SYS_MONITOR), isChecked).apply();
            }
        });

        findViewById(R.id.changePattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SetPatternPasswordActivity.class);
                // SET_THIS_APP_KEY tells the pattern setup it is replacing this app's own pattern.
                // GET_THIS_APP_PASSWORD is also the preferences key that BlockEverOnService reads
                // the stored pattern from.
                intent.putExtra(Config.CURRENT_USING_STATE, Config.SET_THIS_APP_KEY);
                intent.putExtra(Config.GET_PASSWORD, Config.GET_THIS_APP_PASSWORD);
                startActivity(intent);
                // Finishing drops the settings page from the back stack, as the other two buttons
                // also do.
                finish();
            }
        });

        findViewById(R.id.pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
                finish();
            }
        });

        findViewById(R.id.support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DevelopersSupport.class));
                finish();
            }
        });
    }
}
