/*
 * Robolectric tests of the watch MainActivity. Each test builds the activity with setup, then
 * hands it a phone message or a dictation result. It then idles the main looper so that posted
 * work runs, and checks what the screen shows or what was sent back. Incoming payloads are
 * DataMaps serialized into message events. Outgoing ones are read back per path through
 * WearDataLayer.lastSent.
 */
package com.zalvidor.wave512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;



import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The node and message APIs are shadowed by WearDataLayer's classes, so sending in these tests
 * goes through those shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WearDataLayer.ShadowNodeApi.class, WearDataLayer.ShadowMessageApi.class})
public class WatchAppTest {

    // Serializes the map to bytes, so the activity gets the payload in the same form a message
    // event carries.
    private static MessageEvent message(String path, DataMap data) {
        return WearDataLayer.message(path, data.toByteArray());
    }

    private static DataMap group(String name, String id, boolean txable) {
        DataMap group = new DataMap();
        group.putString(MainActivity.NAME_KEY, name);
        group.putString(MainActivity.ID_KEY, id);
        group.putBoolean(MainActivity.TXABLE_KEY, txable);
        return group;
    }

    // Collects text depth-first in child order. Only TextViews that are themselves VISIBLE are
    // kept. Parent visibility is not checked, so a visible TextView inside a GONE group is still
    // collected.
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void groupsListShowsTheSharedGroups() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<DataMap> groups = new ArrayList<>();
        groups.add(group("Dispatch", "1", true));
        groups.add(group("Field", "2", false));
        DataMap payload = new DataMap();
        payload.putDataMapArrayList(MainActivity.GROUPS_DATA_KEY, groups);

        activity.onMessageReceived(message("/share_groups", payload));
        // Without idling, work the activity posts in response to the message would not have run
        // yet when the views are read.
        ShadowLooper.idleMainLooper();

        List<String> shown = new ArrayList<>();
        texts(activity.findViewById(R.id.groups_pager), shown);
        // The collected list is the failure message, so a miss shows what was actually on screen.
        assertTrue(shown.toString(), shown.contains("Dispatch"));
        assertTrue(shown.toString(), shown.contains("Field"));
        // Once groups arrive, the no-data notice must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_nodatamsg).getVisibility());
    }

    @Test
    public void confirmedDictationIsSentWithItsGroup() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showSpeechInput("Dispatch", "1");
        ArrayList<String> results = new ArrayList<>();
        results.add("on my way");
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results);

        // The request code passed here is 0, and the recognized phrase is the first entry of
        // EXTRA_RESULTS.
        activity.onActivityResult(0, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        TextView shown = activity.findViewById(R.id.wear_fragmentconfirmtext_text);
        // The confirmation screen shows the phrase wrapped in double quotes.
        assertEquals("\"on my way\"", shown.getText().toString());
        // Advancing the clock three seconds lets the confirmation delay run out, which sends the
        // text. The test relies on that delay being no longer than three seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        DataMap sent = WearDataLayer.lastSent("/text_outgoing");
        assertEquals("on my way", sent.getString(MainActivity.TEXT_KEY));
        // The sent ID is the one given to showSpeechInput, here "1" for Dispatch.
        assertEquals("1", sent.getString(MainActivity.ID_KEY));
    }

    @Test
    public void anotherUsersTextShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataMap text = new DataMap();
        text.putString(MainActivity.ID_KEY, "1");
        text.putString(MainActivity.FROM_KEY, "Bob Baker");
        text.putString(MainActivity.TEXT_KEY, "Gate 4 open");
        text.putBoolean(MainActivity.SELF_KEY, false);

        activity.onMessageReceived(message("/text_incoming", text));
        ShadowLooper.idleMainLooper();

        List<String> shown = new ArrayList<>();
        // The whole container is searched, since the sender's name and the text are both expected
        // somewhere inside it.
        texts(activity.findViewById(R.id.watch_container), shown);
        // containsAll checks only presence, not the order or the number of times a value appears.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Bob Baker", "Gate 4 open")));
    }
}
