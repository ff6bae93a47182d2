/*
 * Shows a feedback form plus two entries that open other screens and close this one. Send reads
 * the user name, message and chosen feedback type, stops with a toast if any is empty, and hands
 * them to shareToGMail with DEVELOPER_EMAIL as the recipient. shareToGMail builds a plain-text
 * send intent and aims it at a matching mail app when one is installed, otherwise it leaves the
 * choice to the system.
 */
package com.minolor.applock.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.minolor.applock.R;

import java.util.List;

public class DevelopersSupport extends AppCompatActivity {
    private LinearLayout tools, myPage;
    public final String DEVELOPER_EMAIL = "feedback@support.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developers_support);

        // hide the ActionBar
        getSupportActionBar().hide();

        tools = findViewById(R.id.pattern);
        myPage = findViewById(R.id.me);

        tools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
                finish();
            }
        });

        myPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MePageActivity.class));
                finish();
            }
        });

        findViewById(R.id.sendFeedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String userName = ((EditText) findViewById(R.id.editUserName)).getText().toString();
                    String feedBackText = ((EditText) findViewById(R.id.editFeedbackMessage)).getText().toString();
                    // getSelectedItem is null when the spinner has no items; the resulting
                    // exception is caught below and shown as a toast.
                    String feedbackType = ((Spinner) findViewById(R.id.feedbackTypeSpinner)).getSelectedItem().toString();
                    // The check is on length, so a field holding only spaces counts as filled.
                    if (userName == "" || userName.length() < 1 || feedBackText == "" || feedBackText.length() < 1 || feedbackType == "" || feedbackType.length() < 1) {
                        Toast.makeText(getApplicationContext(), "Fill in all rows", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The feedback type becomes the subject; the body puts the user name on the
                    // first line and the message below it.
                    shareToGMail(
                            new String[]{DEVELOPER_EMAIL},
                            feedbackType,
                            userName + "\n" + feedBackText
                    );

                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.clearAllRows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.editUserName)).setText("");
                ((EditText) findViewById(R.id.editFeedbackMessage)).setText("");
            }
        });
    }

    public void shareToGMail(String[] emailAddress, String emailSubject, String emailText) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddress);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);

        // prefer the Gmail app if it is installed
        ResolveInfo best = null;
        final PackageManager pm = getApplicationContext().getPackageManager();
        // Lists every handler for a text/plain send; the loop keeps the last match, so with two
        // matching apps the later one wins.
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || (info.activityInfo.name.toLowerCase().contains("gmail")))
                best = info;
        // With no match the intent stays implicit and the system picks the app or asks.
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        // NEW_TASK is needed because the intent is started from the application context, not from
        // the activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(emailIntent);
    }
}
