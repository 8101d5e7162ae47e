/*
 * Searches channels, films and videos for one keyword and shows each result set in its own grid,
 * with tabs that show all grids or just one. onCreateView sizes the grids to the screen width and
 * wires up the search button, the keyboard search action, the voice button and the tabs. Each of
 * these passes a non-empty keyword to loadData, which strips accents, clears the three lists and
 * starts one JSON request per category. Each request's callback parses its own JSON section,
 * appends items to its list and refreshes its adapter. A keyword given through setKeyword before
 * the view is created is searched as soon as the view is built.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.ChannelClickListener;
import vn.briveren.media.vinaphonetv.adapter.ChannelGridAdapter;
import vn.briveren.media.vinaphonetv.adapter.MediaClickListener;
import vn.briveren.media.vinaphonetv.adapter.MediaGridAdapter;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.util.Util;

public class SearchFragment extends BaseFragment {
	private static final String TAG = "SearchFragment";

	/**
	 * Request code checked in onActivityResult to recognise results returned by speech
	 * recognition.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	int vodColumn;
	int channelColumn;
	int columnWidth;
	GridView gridViewChannel, gridViewFilm, gridViewVideo;
	MediaGridAdapter videoGridAdapter, filmGridAdapter;
	ChannelGridAdapter channelGridAdapter;
	TextView textViewVideo, textViewChannel, textViewFilm;
	EditText editTextSearch;
	/**
	 * These lists are handed to the adapters when they are created; loadData empties them and the
	 * JSON callbacks append to them before notifying the matching adapter.
	 */
	List filmList = new ArrayList<>();
	List videoList = new ArrayList<>();
	List channelList = new ArrayList<>();
	/**
	 * Holds the current search text, set by setKeyword, the text field or speech input; loadData
	 * replaces it with its accent-stripped form.
	 */
	String keyword = "";
	/**
	 * Tab ids handled by tabSelected; the first one shows all three grids.
	 */
	int[] tabIds = { R.id.text_all, R.id.text_channel, R.id.text_film, R.id.text_video, };
	int channelWidth;

	/**
	 * Only read in onCreateView, so a keyword set after the view exists does not start a search by
	 * itself.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_search, container, false);
		initView(view);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int widthPixels = displaymetrics.widthPixels;
		// Integer division rounds down. For example, with a 1080 px wide screen and a vod_width of
		// 300 px there are 3 columns, and columnWidth becomes 1080 / 3 = 360.
		vodColumn = widthPixels / getResources().getDimensionPixelSize(R.dimen.vod_width);
		Log.i(TAG, "itemColumn:" + vodColumn);
		columnWidth = widthPixels / vodColumn;

		filmGridAdapter = new MediaGridAdapter(view.getContext(), R.layout.item_event, filmList);
		filmGridAdapter.setShowDescription(false);
		filmGridAdapter.setShowPrice(true);

		videoGridAdapter = new MediaGridAdapter(view.getContext(), R.layout.item_event, videoList);
		videoGridAdapter.setShowDescription(false);
		videoGridAdapter.setShowPrice(true);

		channelGridAdapter = new ChannelGridAdapter(view.getContext(), R.layout.item_channel, channelList);

		textViewChannel = (TextView) view.findViewById(R.id.title_channel);
		textViewFilm = (TextView) view.findViewById(R.id.title_film);
		textViewVideo = (TextView) view.findViewById(R.id.title_video);

		gridViewFilm = (GridView) view.findViewById(R.id.gridview_film);
		gridViewFilm.setColumnWidth(columnWidth);
		gridViewFilm.setAdapter(filmGridAdapter);
		gridViewFilm.setOnItemClickListener(new MediaClickListener());

		gridViewChannel = (GridView) view.findViewById(R.id.gridview_channel);
		gridViewChannel.setColumnWidth(columnWidth);
		gridViewChannel.setAdapter(channelGridAdapter);
		gridViewChannel.setOnItemClickListener(new ChannelClickListener());

		gridViewVideo = (GridView) view.findViewById(R.id.gridview_video);
		gridViewVideo.setColumnWidth(columnWidth);
		gridViewVideo.setAdapter(videoGridAdapter);
		gridViewVideo.setOnItemClickListener(new MediaClickListener());

		editTextSearch = (EditText) view.findViewById(R.id.text_search);

		// Trims the field first, so input made only of spaces shows the empty-search toast and
		// leaves the current results unchanged.
		buttonSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyword = editTextSearch.getText().toString().trim();
				if (keyword.length() > 0)
					loadData();
				else
					Toast.makeText(getActivity(), R.string.search_empty, Toast.LENGTH_LONG).show();

			}
		});

		editTextSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.i(TAG, "onEditorAction:" + actionId);

				// Only the DONE and SEARCH editor actions start a search, but returning true
				// consumes every action.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = editTextSearch.getText().toString().trim();
					if (keyword.length() > 0)
						loadData();
					else
						Toast.makeText(getActivity(), R.string.search_empty, Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

		View searchVoice = view.findViewById(R.id.button_voice);
		checkVoiceRecognition(searchVoice);
		searchVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				promptSpeechInput();
			}
		});

		// Shows all grids with the "all" tab highlighted before any tab listener exists.
		tabSelected(view, R.id.text_all);

		// Each listener captures its own final id, so a click selects the tab that was clicked.
		for (final int id : tabIds) {
			TextView textView = (TextView) view.findViewById(id);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tabSelected(view, id);
				}
			});
		}

		// Runs a search with a keyword preset through setKeyword and copies it into the field so
		// the user can see it.
		if (keyword.trim().length() > 0) {
			editTextSearch.setText(keyword);
			loadData();
		}
		return view;

	}

	/**
	 * Colours the selected tab and hides or shows the matching grids and titles. An id that
	 * matches none of the four tabs only recolours the tabs and leaves visibility unchanged.
	 */
	private void tabSelected(View view, int selectedId) {
		for (int id : tabIds) {
			TextView textView = (TextView) view.findViewById(id);
			if (id == selectedId)
				textView.setTextColor(getResources().getColor(R.color.vinaphone));
			else
				textView.setTextColor(getResources().getColor(R.color.white));
		}
		if (selectedId == R.id.text_all) {
			gridViewChannel.setVisibility(View.VISIBLE);
			gridViewFilm.setVisibility(View.VISIBLE);
			gridViewVideo.setVisibility(View.VISIBLE);

			textViewChannel.setVisibility(View.VISIBLE);
			textViewFilm.setVisibility(View.VISIBLE);
			textViewVideo.setVisibility(View.VISIBLE);

		}
		if (selectedId == R.id.text_channel) {
			gridViewChannel.setVisibility(View.VISIBLE);
			gridViewFilm.setVisibility(View.GONE);
			gridViewVideo.setVisibility(View.GONE);

			textViewChannel.setVisibility(View.VISIBLE);
			textViewFilm.setVisibility(View.GONE);
			textViewVideo.setVisibility(View.GONE);

		}
		if (selectedId == R.id.text_film) {
			gridViewChannel.setVisibility(View.GONE);
			gridViewFilm.setVisibility(View.VISIBLE);
			gridViewVideo.setVisibility(View.GONE);

			textViewChannel.setVisibility(View.GONE);
			textViewFilm.setVisibility(View.VISIBLE);
			textViewVideo.setVisibility(View.GONE);
		}
		if (selectedId == R.id.text_video) {
			gridViewChannel.setVisibility(View.GONE);
			gridViewFilm.setVisibility(View.GONE);
			gridViewVideo.setVisibility(View.VISIBLE);

			textViewChannel.setVisibility(View.GONE);
			textViewFilm.setVisibility(View.GONE);
			textViewVideo.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void reload() {

	}

	private LoadJsonCallBack loadFilmCallBack = new LoadJsonCallBack() {

		@Override
		public void success(JSONObject result) {
			try {
				// The FILM entry may be a single object or an array; a single object is wrapped in
				// a one-element array so one loop handles both cases.
				Object filmData = result.getJSONObject("FILMS").get("FILM");
				JSONObject jsonObject;
				JSONArray jsonArray;
				if (filmData instanceof JSONObject) {
					jsonArray = new JSONArray();
					jsonArray.put(filmData);
				} else
					jsonArray = (JSONArray) filmData;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Media media = new Media(jsonObject);
					media.type = Media.TYPE_FILM;
					media.relatedContentLink = filmUrl;
					// If parsing fails partway, the exception is logged, items already added stay
					// in the list, and the adapter is still notified below.
					filmList.add(media);
				}

			} catch (Exception e) {
				Log.e(TAG, "loadFilmCallBack->" + e.toString());
			}

			filmGridAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * loadData writes these before starting the requests, and the film and video callbacks copy
	 * them into each Media as relatedContentLink.
	 */
	String videoUrl;
	String filmUrl;
	String channelUrl;

	private LoadJsonCallBack loadVideoCallBack = new LoadJsonCallBack() {

		@Override
		public void success(JSONObject result) {
			try {
				Object videoData = result.getJSONObject("VODS").get("VOD");
				JSONObject jsonObject;
				JSONArray jsonArray;
				if (videoData instanceof JSONObject) {
					jsonArray = new JSONArray();
					jsonArray.put(videoData);
				} else
					jsonArray = (JSONArray) videoData;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Media media = new Media(jsonObject);
					media.type = Media.TYPE_VOD;
					media.relatedContentLink = videoUrl;
					videoList.add(media);
				}

			} catch (Exception e) {
				Log.e(TAG, "loadVideoCallBack->" + e.toString());
			}

			videoGridAdapter.notifyDataSetChanged();
		}
	};

	private LoadJsonCallBack loadChannelCallBack = new LoadJsonCallBack() {

		@Override
		public void success(JSONObject result) {
			try {
				// This section uses the key "Channel" in mixed case, unlike the upper-case keys of
				// the other two sections.
				Object channelData = result.getJSONObject("CHANNELS").get("Channel");
				JSONObject jsonObject;
				JSONArray jsonArray;
				if (channelData instanceof JSONObject) {
					jsonArray = new JSONArray();
					jsonArray.put(channelData);
				} else
					jsonArray = (JSONArray) channelData;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Channel channel = new Channel(jsonObject);
					channelList.add(channel);
				}

			} catch (Exception e) {
				Log.e(TAG, "loadChannelCallBack->" + e.toString());
			}

			channelGridAdapter.notifyDataSetChanged();
		}
	};

	private void loadData() {
		// Accent removal runs before URL encoding, so the query string holds only the stripped
		// form.
		keyword = Util.removeAccent(keyword);
		Log.i(TAG, "search:" + keyword);
		// Lists are cleared before the new requests start because the callbacks only ever append.
		channelList.clear();
		filmList.clear();
		videoList.clear();
		try {
			// URLEncoder uses form encoding: "phim hay" becomes "phim+hay", and non-ASCII
			// characters become UTF-8 percent escapes.
			channelUrl = "http://tv.example/WTV2/channels.jsp?search=" + URLEncoder.encode(keyword, "UTF-8");
			filmUrl = "http://tv.example/WTV2/film.jsp?search=" + URLEncoder.encode(keyword, "UTF-8");
			videoUrl = "http://tv.example/WTV2/vod.jsp?search=" + URLEncoder.encode(keyword, "UTF-8");
			// The three requests are started one after another without waiting, so their callbacks
			// can arrive in any order; each one touches only its own list and adapter.
			new LoadJsonTask(getActivity(), loadFilmCallBack).execute(filmUrl);
			new LoadJsonTask(getActivity(), loadChannelCallBack).execute(channelUrl);
			new LoadJsonTask(getActivity(), loadVideoCallBack).execute(videoUrl);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult:" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			// Cancelled or failed recognition, or a missing data Intent, leaves the keyword and
			// results unchanged.
			if (resultCode == Activity.RESULT_OK && null != data) {
				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Log.i(TAG, "Hahaha:" + result.get(0));
				// Takes the first candidate from EXTRA_RESULTS, which lists matches from most to
				// least likely. Unlike typed input, it is not trimmed or checked for emptiness
				// before loadData.
				keyword = result.get(0);
				editTextSearch.setText(keyword);
				loadData();
			}
			break;
		}

		}
	}

}
