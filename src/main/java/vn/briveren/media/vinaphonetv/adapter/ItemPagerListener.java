/*
 * Opens a tapped Media item: links to a tvplay.jsp id become a Channel played through
 * ChannelClickListener, and other URLs are handed to any app that views them.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.Media;

public class ItemPagerListener {

	private final String TAG = getClass().getSimpleName();

	Context context;
	Media media;

	private static final int ERROR = -1;
	private static final int BUY_SUCCESS = 1;
	private static final int REG_PACK = 2;

	public void onItemClick(Context context, Media media) {
		this.context = context;
		this.media = media;
		if (media.URL.contains("tvplay.jsp?id=")) {
			int idx = media.URL.indexOf("id=");
			// The id is everything after the first "id=", so trailing parameters make
			// Integer.valueOf throw.
			String id = media.URL.substring(idx + 3);
			Channel channel = new Channel();
			channel.Name = "";
			channel.ID = Integer.valueOf(id);
			channel.URL = "http://tv.iptv.example/WTV2/playchan.jsp?prf=5&id="
					+ id;
			ChannelClickListener channelClickListener = new ChannelClickListener();
			channelClickListener.onItemClick(context, channel);
		} else {
			itemClick();
		}

	}

	private void itemClick() {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(media.URL));
		// Throws ActivityNotFoundException if no installed app handles the URL.
		context.startActivity(browserIntent);

	}
}
