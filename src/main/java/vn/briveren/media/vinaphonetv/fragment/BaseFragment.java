/*
 * Base class for the app's screens. initView looks up optional header widgets by id and wires only
 * those present in the layout: the menu toggles the activity's drawer, search pushes a
 * SearchFragment, back forwards to the activity's back handling, and a swipe refresh calls reload.
 * It also holds paging state used by subclasses and helpers for voice search. Subclasses call
 * initView inside onCreateView before touching textViewTitle. The click handlers and addFragment
 * cast getActivity() to MainActivity.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.util.Progress;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    protected String title = "";
    protected static final int PAGE = 10;
    /**
     * Used as the items-per-page value in ChannelGridFragment's request URL.
     */
    protected static final int IPP = 10;

    protected Progress progress;

    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Paging state for subclasses: loading blocks overlapping requests, page counts the pages
     * requested (0 means none yet), and moreData turns false when a page comes back empty.
     */
    boolean loading;
    int page = 0;
    boolean moreData = true;

    /**
     * Read only inside initView, so it must be set through setHideHeader before the view is
     * created.
     */
    boolean hideHeader;

    View buttonMenu, buttonSearch, buttonBack;

    TextView textViewTitle;
    protected ProgressBar progressBar;
    /**
     * Stays at -1 until setSelectedMenuIndex is called.
     */
    public int selectedMenuIndex = -1;
    public void setSelectedMenuIndex(int selectedMenuIndex) {
        this.selectedMenuIndex = selectedMenuIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each lookup may return null when the layout lacks that id, which is why every listener is
     * attached behind a null check.
     */
    protected void initView(View view){

        buttonMenu = view.findViewById(R.id.button_menu);
        buttonSearch = view.findViewById(R.id.button_search);
        buttonBack = view.findViewById(R.id.button_back);
        textViewTitle = (TextView) view.findViewById(R.id.text_title);

        if (buttonMenu != null) {
            buttonMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the host is MainActivity, since the cast is unchecked.
                    MainActivity activity = (MainActivity) getActivity();
                    activity.menuDrawer.toggleMenu();
                }
            });
        }

        if (buttonSearch != null) {
            buttonSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchFragment searchFragment = new SearchFragment();
                    addFragment(searchFragment);
                }
            });
        }

        if (buttonBack != null) {
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        View header = view.findViewById(R.id.header);
        // The header is hidden only when the layout has one and hideHeader was set beforehand.
        if (header != null && hideHeader) {
            header.setVisibility(View.GONE);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Dispatches to the subclass override. The subclass is responsible for
                    // stopping the refresh spinner when its data arrives.
                    reload();
                }
            });
        }
    }
    /**
     * Default does nothing. Subclasses that support pull-to-refresh override it.
     */
    public void reload(){}


    public void addFragment(Fragment fragment) {
        // Navigation is delegated to MainActivity, which owns the fragment stack.
        MainActivity activity = (MainActivity) getActivity();
        activity.addFragment(fragment);
    }

    public void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
    }

    /**
     * Request code passed to startActivityForResult below. Any result handler must compare against
     * this same value.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    public void checkVoiceRecognition(View searchVoice) {
        Log.v("", "checkVoiceRecognition checkVoiceRecognition");
        // Check if voice recognition is present
        PackageManager pm = getActivity().getPackageManager();
        // Asks the package manager for activities that handle ACTION_RECOGNIZE_SPEECH. If the list
        // is empty, nothing can handle the intent, so the voice button is hidden.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            searchVoice.setVisibility(View.GONE);
        }
    }

    public void promptSpeechInput() {
        Log.i(TAG,"promptSpeechInput");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognition language follows the device's default locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
