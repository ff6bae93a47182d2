package com.minolor.applock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.minolor.applock.R;
import com.minolor.applock.fragments.ListOfAppsOnLock;
import com.minolor.applock.fragments.ListOfProtectedApps;

/**
 * Main menu: every launcher app (a tap locks or unlocks it) above the protected apps only (a tap
 * unprotects it), with links to the me page and to the feedback form.
 */
public class MainMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // After a configuration change the fragment manager restores both lists itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.appsOnLock, new ListOfAppsOnLock())
                    .add(R.id.protectedApps, new ListOfProtectedApps())
                    .commit();
        }

        findViewById(R.id.me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MePageActivity.class));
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
