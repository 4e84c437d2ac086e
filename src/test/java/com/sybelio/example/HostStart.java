/*
 * Drives the plug-in the way a host would, under Robolectric. launchIntent turns each member of a
 * lesson JSON file into a string extra. The test builds the home screen from that intent and
 * prints each pager card's title and button state. It then follows a click on the first card's
 * button through the loading screen to the screen that screen starts. Other tests reuse
 * launchIntent and sampleIntent to start the home screen the same way.
 */
package com.sybelio.example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.ui.LoadingActivity;
import com.sybelio.library.oralcommunication.ui.OralCommunicationMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Plays the host's part: builds the launch intent from a lesson file (-Dlesson=path, default the
 * sample lesson) and starts the plug-in's home screen, prints what the screen holds, then opens the
 * first card's stone and prints the screen its first step opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    /** One string extra per member of the lesson file; objects and arrays go as JSON text. */
    public static Intent launchIntent(Reader lessonFile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OralCommunicationMainActivity.class);
        // getAsJsonObject throws if the file's top level is not a JSON object.
        JsonObject json = JsonParser.parseReader(lessonFile).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            // Primitives go as their raw text, so the number 3 becomes "3" and a string loses its
            // quotes; objects, arrays and JSON null go through toString, so null arrives as the
            // text "null".
            intent.putExtra(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return intent;
    }

    public static Intent sampleIntent() {
        // Reads the sample from the test classpath root as UTF-8.
        return launchIntent(new InputStreamReader(HostStart.class.getResourceAsStream("/sample_lesson.json"), StandardCharsets.UTF_8));
    }

    @Test
    public void start() throws Exception {
        String lesson = System.getProperty("lesson");
        Intent intent = lesson == null ? sampleIntent() : launchIntent(Files.newBufferedReader(Paths.get(lesson)));
        OralCommunicationMainActivity activity = Robolectric.buildActivity(OralCommunicationMainActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.oral_main_card_view);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            View button = activity.findViewById(R.id.oral_main_card_btn_layout);
            // A visible button is reported as locked or open from its start drawable; any other
            // visibility counts as finished.
            System.out.println("card " + (i + 1) + ": " + cardTitle(pager, i)
                    + (button.getVisibility() == View.VISIBLE ? " [button " + (isLocked(activity) ? "locked" : "open") + "]" : " [finished]"));
        }
        // The learner taps the first card's button: the loading screen opens the stone's first step.
        pager.setCurrentItem(0, false);
        activity.findViewById(R.id.oral_main_card_btn_layout).performClick();
        // getNextStartedActivity returns the intent the click started and removes it from the
        // shadow's queue.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, next).setup().get();
        System.out.println("card 1 opens: " + Shadows.shadowOf(loading).getNextStartedActivity().getComponent().getShortClassName());
    }

    public static CharSequence cardTitle(ViewPager pager, int i) {
        // Assumes the pager's i-th child is page i and that the title is the page's second child.
        return ((TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(1)).getText();
    }

    public static boolean isLocked(OralCommunicationMainActivity activity) {
        TextView text = activity.findViewById(R.id.oral_main_card_btn);
        // Index 0 of getCompoundDrawables is the left drawable, and its presence marks the button
        // as locked.
        return text.getCompoundDrawables()[0] != null;
    }
}
