/*
 * Shows the name and description of one media item set through setInitParam and, for films, the
 * episodes of its category in a grid. Episodes are fetched with LoadJsonTask.
 * loadFilmEpisodeCallBack fills episodeList, which the grid's adapter wraps, and then calls reload
 * to update the texts and show or hide the grid. The caller supplies the item and the episode
 * click listener before the view is created, and can later swap the item and call reloadEpisode.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.Media;

/**
 * Shows one media item. For films it also lists the episodes of its category.
 */
public class MediaDetailFragment extends BaseFragment {
    private static final String TAG = "MediaDetailFragment";
    private Media media;
    TextView textViewName;
    TextView textViewDesc;
    View episode;
    GridView gridView;
    List<Media> episodeList = new ArrayList<>();
    EpisodeAdapter episodeAdapter;
    /**
     * Supplied by the caller and attached to the grid in onCreateView, so it only takes effect if
     * set before then.
     */
    AdapterView.OnItemClickListener onEpisodeClick;

    public void setOnEpisodeClick(AdapterView.OnItemClickListener onEpisodeClick) {
        this.onEpisodeClick = onEpisodeClick;
    }

    public void setInitParam(Media data) {
        this.media = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_detail, container, false);
        initView(view);
        textViewName = view.findViewById(R.id.text_title);
        textViewDesc = view.findViewById(R.id.text_desc);
        textViewName.setText(media.Name);
        textViewDesc.setText(media.Description);
        episode = view.findViewById(R.id.layout_film_episode);
        gridView = view.findViewById(R.id.gridview_episode);
        episodeAdapter = new EpisodeAdapter(getActivity(), episodeList);
        gridView.setAdapter(episodeAdapter);
        gridView.setOnItemClickListener(onEpisodeClick);

        // On creation, episodes are fetched only when POS is above 1. reloadEpisode fetches for
        // any film.
        if (media.type == Media.TYPE_FILM && media.POS > 1) {
            episode.setVisibility(View.VISIBLE);
            // ipp=1000 asks for up to 1000 items of the category in a single page.
            String episodeLink = "http://tv.example/WTV2/film.jsp?ipp=1000&cat=" + media.Category;
            new LoadJsonTask(loadFilmEpisodeCallBack).execute(episodeLink);
        }

        return view;
    }

    @Override
    public void reload() {
        // Texts are set again because setInitParam may have replaced media since the view was
        // made.
        textViewName.setText(media.Name);
        textViewDesc.setText(media.Description);
        if (media.type == Media.TYPE_FILM && episodeList.size() > 1) {
            episode.setVisibility(View.VISIBLE);
            episodeAdapter.notifyDataSetChanged();
        } else episode.setVisibility(View.GONE);
    }

    public void reloadEpisode() {
        if (media.type == Media.TYPE_FILM) {
            String episodeLink = "http://tv.example/WTV2/film.jsp?ipp=1000&cat=" + media.Category;
            new LoadJsonTask(loadFilmEpisodeCallBack).execute(episodeLink);
        }
    }

    private LoadJsonCallBack loadFilmEpisodeCallBack = new LoadJsonCallBack() {
        @Override
        public void success(JSONObject json) {
            episodeList.clear();
            try {
                // A missing FILMS object or FILM array throws into the catch with the list already
                // cleared, so reload then hides the grid.
                JSONArray jsonArray = json.getJSONObject("FILMS").getJSONArray("FILM");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Media item = new Media(jsonItem);
                    // Every episode takes the film type and the parent's related-content link.
                    item.type = Media.TYPE_FILM;
                    item.relatedContentLink = media.relatedContentLink;
                    // Inserting at 0 reverses the server order: episodes sent as 1, 2, 3 show as
                    // 3, 2, 1.
                    episodeList.add(0, item);
                }
            } catch (Exception ex) {
                Log.e(TAG, "loadFilmEpisodeCallBack->" + ex.toString());
            }

            // reload shows the grid with the new list, or hides it for a single episode or none.
            reload();
        }
    };

    class EpisodeAdapter extends ArrayAdapter<Media> {

        Context context;

        public EpisodeAdapter(Context context, List data) {
            super(context, 0, data);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row stores a holder in its tag, and a reused row gets its
            // holder back from there.
            EpisodeAdapter.ViewHolder holder;
            View row = convertView;
            if (row == null) {
                row = getActivity().getLayoutInflater().inflate(R.layout.item_episode, parent, false);
                holder = new EpisodeAdapter.ViewHolder();
                holder.textTitle = row.findViewById(R.id.item_episode);
                row.setTag(holder);
            } else {
                holder = (EpisodeAdapter.ViewHolder) row.getTag();
            }

            Media episode = getItem(position);
            // The label is the episode's POS. The entry whose POS matches the shown item takes the
            // highlight color to mark it as current; all others are white.
            holder.textTitle.setText(episode.POS + "");
            if (media.POS == episode.POS)
                holder.textTitle.setTextColor(getResources().getColor(R.color.vinaphone));
            else
                holder.textTitle.setTextColor(getResources().getColor(R.color.white));

            return row;
        }

        class ViewHolder {
            TextView textTitle;
        }
    }
}
