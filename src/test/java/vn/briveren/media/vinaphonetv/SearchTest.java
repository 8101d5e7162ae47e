/*
 * Robolectric tests of the search screen: an empty keyword, matching that ignores accents, the tab
 * filters and voice search. The voice button is shown only when an activity resolves the speech
 * recognition intent. The second test therefore registers one with the package manager before
 * launch. speak taps the voice button, takes the started request and returns a result holding one
 * phrase, which the app searches for.
 */
package vn.briveren.media.vinaphonetv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import vn.briveren.media.vinaphonetv.fragment.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    private int count(int grid) {
        return ((GridView) find(grid)).getAdapter().getCount();
    }

    @Test
    public void keywordListsMatchesIgnoringAccentsAndTabsFilter() {
        launch();
        // No activity resolves the speech intent here, so the voice button is hidden.
        assertEquals(View.GONE, find(R.id.button_voice).getVisibility());
        click(R.id.button_search);
        waitForScreen(SearchFragment.class);
        // Searching with an empty field shows the search_empty toast instead of running a query.
        click(R.id.button_search);
        assertEquals(activity.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());

        ((TextView) find(R.id.text_search)).setText("Tây Du");
        click(R.id.button_search);
        // "Tây Du" matches three films and no channels; "vtv" then matches five channels and no
        // films.
        waitUntil(() -> count(R.id.gridview_film) == 3);
        assertEquals(0, count(R.id.gridview_channel));

        ((TextView) find(R.id.text_search)).setText("vtv");
        click(R.id.button_search);
        waitUntil(() -> count(R.id.gridview_channel) == 5 && count(R.id.gridview_film) == 0);
        // The channel tab shows only the channel grid; text_all shows the other grids again.
        click(R.id.text_channel);
        assertEquals(View.VISIBLE, find(R.id.gridview_channel).getVisibility());
        assertEquals(View.GONE, find(R.id.gridview_film).getVisibility());
        assertEquals(View.GONE, find(R.id.title_video).getVisibility());
        click(R.id.text_all);
        assertEquals(View.VISIBLE, find(R.id.gridview_video).getVisibility());
    }

    @Test
    public void voiceResultSearchesFromHomeAndFromSearch() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        // Registered before launch, so the app finds a speech recognizer when it decides whether
        // to show the voice button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        launch();
        assertEquals(View.VISIBLE, find(R.id.button_voice).getVisibility());
        speak("du lich");
        waitForScreen(SearchFragment.class);
        waitUntil(() -> count(R.id.gridview_video) == 1);
        // The unaccented phrase "du lich" matches one video and is copied into the search field.
        assertEquals("du lich", ((TextView) find(R.id.text_search)).getText().toString());

        // Speaking again on the search screen replaces the results: one channel and no videos.
        speak("vtv1");
        waitUntil(() -> count(R.id.gridview_channel) == 1 && count(R.id.gridview_video) == 0);
    }

    private void speak(String words) {
        click(R.id.button_voice);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
        // Feeds back RESULT_OK with EXTRA_RESULTS holding the one phrase, as a recognizer would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }
}
