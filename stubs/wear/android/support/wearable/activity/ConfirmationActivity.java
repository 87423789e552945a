/*
 * Plain stand-in for the Wear support library's ConfirmationActivity (com.google.android.support:wearable
 * is not served). Only the members the watch app calls; it shows the message it is given.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int FAILURE_ANIMATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
        setContentView(message);
    }
}
