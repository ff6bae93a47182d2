/*
 * Checks the feedback form screen: each test starts from a form already filled with a name and a
 * message, presses its buttons, and inspects the email intent that is started or the toast that is
 * shown.
 */
package com.minolor.applock.ui;

import android.content.Intent;
import android.widget.EditText;

import com.minolor.applock.Phone;
import com.minolor.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevelopersSupportTest {
    private DevelopersSupport activity;

    @Before
    public void fillInTheForm() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // findViewById can find them; the fields are filled only after that.
        activity = Robolectric.buildActivity(DevelopersSupport.class).setup().get();
        ((EditText) activity.findViewById(R.id.editUserName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.editFeedbackMessage)).setText("It works");
    }

    @Test
    public void sendMailsTheFields() {
        activity.findViewById(R.id.sendFeedBack).performClick();
        // The intent is read straight after the click, so the test expects it to be started at
        // once, as a plain ACTION_SEND intent rather than one wrapped in a chooser.
        Intent email = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{activity.DEVELOPER_EMAIL}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the name and the message joined by one newline: "Ann" + "\n" + "It works".
        assertEquals("Ann\nIt works", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clearEmptiesTheFieldsAndSendThenAsksForThem() {
        activity.findViewById(R.id.clearAllRows).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.editUserName)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.editFeedbackMessage)).getText().toString());
        activity.findViewById(R.id.sendFeedBack).performClick();
        // With both fields empty, the send button must refuse: it shows this toast and starts no
        // intent, so getNextStartedActivity gives null.
        assertEquals("Fill in all rows", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }
}
