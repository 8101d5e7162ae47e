/*
 * Plays either a channel or a media item in a JZVideoPlayer, with tabs below it. The caller sets a
 * channel or a media item before the view is created. onCreateView sizes the player to 16:9,
 * starts playback directly through the matching callback, and builds the tabs: schedule and
 * related channels for a channel, or detail and related media for media. A click in a tab replaces
 * the channel or media field, and a reload method then updates the title and tabs. It passes the
 * item through a click listener that calls back into playChannelCallBack or playMediaCallBack to
 * start the new stream. onDestroy releases all players.
 */
package vn.briveren.media.vinaphonetv.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.jzvd.JZExoPlayer;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.adapter.ChannelClickListener;
import vn.briveren.media.vinaphonetv.adapter.MediaClickListener;
import vn.briveren.media.vinaphonetv.adapter.TabsPagerAdapter;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.model.Play;

public class PlayerFragment extends BaseFragment {
    private static final String TAG = "PlayerFragment";
    /**
     * Whichever of channel or media is non-null when onCreateView runs decides what is played and
     * which tabs are built.
     */
    private Channel channel;
    private Media media;
    View view;
    ViewPager pager;
    ChannelScheduleFragment scheduleFragment;
    ChannelGridFragment relateFragment;
    MediaDetailFragment mediaDetailFragment;
    MediaGridFragment mediaGridFragment;

    /**
     * Reads channel.Name at once, so a null argument throws here.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
        this.title = channel.Name;
    }

    public void setMedia(Media media) {
        this.media = media;
        this.title = media.Name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_player, container, false);
        initView(view);

        textViewTitle.setText(title);

        progressBar = view.findViewById(R.id.progress_bar);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        // 0.5625 is 9/16, giving a 16:9 player area. For example, a width of 1080 gives 607.5,
        // which rounds to 608.
        int height = Math.round(0.5625f * width);

        ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.videoplayer).getLayoutParams();
        layoutParams.height = height;

        if (channel != null) {
            // The first play calls the callback directly with the URL the item already carries,
            // without going through a click listener.
            playChannelCallBack.success();
            initChannelInfor(view);
        }
        if (media != null) {
            playMediaCallBack.success(media.PlayURL);
            initMediaInfor(view);
        }

        return view;
    }

    /**
     * Expects the channel field to be set already by the related-grid click. It updates the
     * header, loads the new channel's schedule, jumps to tab 0 (the schedule tab), then lets
     * ChannelClickListener handle the channel, with playChannelCallBack as its play callback.
     */
    private void reloadChannel() {
        title = channel.Name;
        textViewTitle.setText(title);

        scheduleFragment.setInitParam(channel.getSchedule());
        scheduleFragment.reload();

        pager.setCurrentItem(0, true);

        ChannelClickListener channelClickListener = new ChannelClickListener();
        channelClickListener.setPlayChannelCallBack(playChannelCallBack);
        channelClickListener.onItemClick(getActivity(), channel);
    }

    /**
     * Used for items picked from the related grid. Unlike reloadEpisode, it also refreshes the
     * detail fragment's episode list, because the new item may belong to a different series.
     */
    private void reloadMedia() {
        title = media.Name;
        textViewTitle.setText(title);

        mediaDetailFragment.setInitParam(media);
        mediaDetailFragment.reload();
        mediaDetailFragment.reloadEpisode();

        MediaClickListener mediaClickListener = new MediaClickListener();
        mediaClickListener.setPlayCallBack(playMediaCallBack);
        mediaClickListener.onItemClick(getActivity(), media);
    }

    /**
     * Used for episode clicks in the detail tab. It refreshes the details but keeps the current
     * episode list, then plays the episode through MediaClickListener and playMediaCallBack.
     */
    private void reloadEpisode() {
        title = media.Name;
        textViewTitle.setText(title);

        mediaDetailFragment.setInitParam(media);
        mediaDetailFragment.reload();

        MediaClickListener mediaClickListener = new MediaClickListener();
        mediaClickListener.setPlayCallBack(playMediaCallBack);
        mediaClickListener.onItemClick(getActivity(), media);
    }

    /**
     * Builds the two tabs once per onCreateView. scheduleFragment is kept in a field so
     * reloadChannel can point it at a new channel. The schedule tab is added first, which is why
     * reloadChannel selects item 0.
     */
    private void initChannelInfor(View view) {
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        scheduleFragment = new ChannelScheduleFragment();
        scheduleFragment.setHideHeader(true);
        scheduleFragment.setInitParam(channel.getSchedule());
        fragmentList.add(scheduleFragment);
        titleList.add(getString(R.string.schedule).toUpperCase());

        relateFragment = new ChannelGridFragment();
        relateFragment.setHideHeader(true);
        relateFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid's items are cast to Channel, and the field is replaced before
                // reloadChannel reads it.
                channel = (Channel) adapterView.getItemAtPosition(i);
                Log.i(TAG, "Click:" + channel.Name);
                reloadChannel();
            }
        });
        fragmentList.add(relateFragment);
        titleList.add(getString(R.string.relate).toUpperCase());

        // The pager adapter is given getFragmentManager(), the manager this fragment belongs to,
        // not its child manager.
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getFragmentManager(), getActivity(), fragmentList, titleList);
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(tabsPagerAdapter);

        // Bind the tabs to the ViewPager
        PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
        tabs.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_line_height));
        tabs.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.tab_line_height));
        tabs.setUnderlineColor(getResources().getColor(R.color.bg));
        tabs.setIndicatorColor(getResources().getColor(R.color.vinaphone));
        tabs.setShouldExpand(true);
        tabs.setTabPaddingLeftRight(10);
        tabs.setTextColor(getResources().getColor(R.color.white));
        tabs.setAllCaps(false);
        tabs.setViewPager(pager);
    }

    private void initMediaInfor(View view) {
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        // Kept in a field so reloadMedia and reloadEpisode can point it at the newly chosen item.
        mediaDetailFragment = new MediaDetailFragment();
        mediaDetailFragment.setInitParam(media);
        mediaDetailFragment.setOnEpisodeClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                media = (Media) adapterView.getItemAtPosition(i);
                reloadEpisode();
            }
        });
        fragmentList.add(mediaDetailFragment);
        titleList.add(getString(R.string.detail).toUpperCase());

        mediaGridFragment = new MediaGridFragment();
        mediaGridFragment.setHideHeader(true);
        // Related items are loaded from the current media's relatedContentLink, using its type and
        // an empty title, with the header hidden.
        mediaGridFragment.setInitParam(media.relatedContentLink, "", media.type);
        mediaGridFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This is the adapter's own Media object. Any later change to it, such as the
                // price reset in playMediaCallBack, shows up in the grid.
                media = (Media) adapterView.getItemAtPosition(i);

                Log.i(TAG, "Click:" + media.Name);
                reloadMedia();
            }
        });
        fragmentList.add(mediaGridFragment);
        titleList.add(getString(R.string.relate).toUpperCase());

        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getFragmentManager(), getActivity(), fragmentList, titleList);
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(tabsPagerAdapter);

        // Bind the tabs to the ViewPager
        PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
        tabs.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_line_height));
        tabs.setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.tab_line_height));
        tabs.setUnderlineColor(getResources().getColor(R.color.bg));
        tabs.setIndicatorColor(getResources().getColor(R.color.vinaphone));
        tabs.setShouldExpand(true);
        tabs.setTabPaddingLeftRight(10);
        tabs.setTextColor(getResources().getColor(R.color.white));
        tabs.setAllCaps(false);
        tabs.setViewPager(pager);
    }

    /**
     * Live-channel playback: releases any running video, selects the ExoPlayer backend, turns the
     * global progress display off, sets up the view with the channel URL and starts it by
     * simulating a tap on the start button.
     */
    ChannelClickListener.PlayChannelCallBack playChannelCallBack = new ChannelClickListener.PlayChannelCallBack() {
        @Override
        public void success() {
            Log.i(TAG, "play URL:" + channel.PlayURL);

            JZVideoPlayer.releaseAllVideos();
            JZVideoPlayer.setMediaInterface(new JZExoPlayer());
            // IS_SHOW_PROGRESS is static, so it stays off until playMediaCallBack restores the
            // default. The setting follows whatever kind of item was played last.
            JZVideoPlayer.IS_SHOW_PROGRESS = false;

            JZVideoPlayerStandard jcVideoPlayerStandard = view.findViewById(R.id.videoplayer);
            jcVideoPlayerStandard.setUp(channel.PlayURL, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
            jcVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            jcVideoPlayerStandard.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            jcVideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED = true;

            // Playback begins as if the user had tapped start, so the user does not have to.
            jcVideoPlayerStandard.startButton.performClick();
        }
    };

    /**
     * Receives the playable URL for the current media. It sets a positive price to 0 so the item
     * no longer shows as unpaid, refreshes the related grid, updates the header, stores the URL in
     * media.PlayURL, then sets up and starts the player the same way as for channels.
     */
    Play.PlayCallBack playMediaCallBack = new Play.PlayCallBack() {
        @Override
        public void success(String url) {
            if (media.Price > 0) {
                media.Price = 0;
            }

            // Null on the first play, because onCreateView calls this callback before
            // initMediaInfor creates the grid.
            if (mediaGridFragment != null) {
                mediaGridFragment.getMediaGridAdapter().notifyDataSetChanged();
            }

            title = media.Name;
            textViewTitle.setText(title);

            media.PlayURL = url;
            Log.i(TAG, "play URL:" + media.PlayURL);

            JZVideoPlayer.releaseAllVideos();
            JZVideoPlayer.setMediaInterface(new JZExoPlayer());
            // Restores the default progress display that channel playback switches off.
            JZVideoPlayer.IS_SHOW_PROGRESS = JZVideoPlayer.IS_SHOW_PROGRESS_DEFAULT;

            JZVideoPlayerStandard jcVideoPlayerStandard = view.findViewById(R.id.videoplayer);
            jcVideoPlayerStandard.setUp(media.PlayURL, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
            jcVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            jcVideoPlayerStandard.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            jcVideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED = true;

            jcVideoPlayerStandard.startButton.performClick();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases every player when the fragment is destroyed, so playback does not
        // continue after the screen is gone.
        JZVideoPlayer.releaseAllVideos();
    }
}
