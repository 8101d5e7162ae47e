/*
 * Decides what happens when a media item is chosen, either from an AdapterView row or directly
 * with a context and a media. Both entry points store the context and media in fields and then run
 * itemClick. That routes events to a channel player or an external viewer, asks about priced items
 * through a purchase or buy-pack dialog, and plays free items at once. The dialog listeners and
 * callbacks read those same fields later, so each instance serves one pending click at a time, and
 * a new click replaces the media an open dialog will act on.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.fragment.BaseFragment;
import vn.briveren.media.vinaphonetv.fragment.HomeFragment;
import vn.briveren.media.vinaphonetv.fragment.MediaBlockFragment;
import vn.briveren.media.vinaphonetv.fragment.MediaGridFragment;
import vn.briveren.media.vinaphonetv.fragment.PackDetailFragment;
import vn.briveren.media.vinaphonetv.fragment.PlayerFragment;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.Media;
import vn.briveren.media.vinaphonetv.model.Pack;
import vn.briveren.media.vinaphonetv.model.Play;
import vn.briveren.media.vinaphonetv.model.Reg;
import vn.briveren.media.vinaphonetv.util.Constant;
import vn.briveren.media.vinaphonetv.util.Util;

public class MediaClickListener implements AdapterView.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();
    ArrayAdapter adapter;
    Context context;
    Media media;
    /**
     * When false, priced media always get the plain price confirmation and never the buy-pack
     * invitation.
     */
    boolean inviteBuyPackEnable = true;
    private static final int ERROR = -1;
    private static final int BUY_SUCCESS = 1;
    private static final int REG_PACK = 2;

    public void setInviteBuyPackEnable(boolean inviteBuyPackEnable) {
        this.inviteBuyPackEnable = inviteBuyPackEnable;
    }

    /**
     * Replaces the default callback, which clears the price and opens the player; the replacement
     * is used by later direct plays and by the Yes button of the price confirmation.
     */
    public void setPlayCallBack(Play.PlayCallBack playCallBack) {
        this.playCallBack = playCallBack;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Only this entry point records the adapter; the direct overload leaves the field as it
        // was, so the success callback refreshes a list only when one was stored here.
        adapter = (ArrayAdapter) parent.getAdapter();
        context = view.getContext();
        media = (Media) parent.getItemAtPosition(position);
        itemClick();
    }

    public void onItemClick(Context context, Media media) {
        this.context = context;
        this.media = media;
        itemClick();
    }

    private void eventClick() {
        // A link ending in tvplay.jsp?id=42 becomes channel 42: the text after the first
        // occurrence of id= is taken as the ID, so it must be a plain integer or Integer.valueOf
        // throws.
        if (media.URL.contains("tvplay.jsp?id=")) {
            int idx = media.URL.indexOf("id=");
            String channelId = media.URL.substring(idx + 3);
            Channel channel = new Channel();
            channel.Name = "";
            channel.ID = Integer.valueOf(channelId);
            // The channel gets a play URL built from the same ID and is passed to the direct entry
            // point of ChannelClickListener.
            channel.URL = "http://media-tv.example/WTV2/playchan.jsp?prf=5&id=" + channelId;
            ChannelClickListener channelClickListener = new ChannelClickListener();
            channelClickListener.onItemClick(context, channel);
        } else {
            // Any other event URL is opened by whichever activity handles ACTION_VIEW for it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.URL));
            context.startActivity(browserIntent);
        }
    }

    private void itemClick() {

        // Events are checked first, so an event never reaches the price confirmation even when
        // it has a price.
        if (media.type == Media.TYPE_EVENT) {
            eventClick();
        } else if (media.Price > 0) {
            MainActivity mainActivity = MainActivity.getInstance();
            // the buy-pack invitation follows the flag of the media's type; other types skip it
            boolean ignoreBuyPackPopup = true;
            if (media.getType() == Media.TYPE_FILM) {
                ignoreBuyPackPopup = mainActivity.ignoreBuyPackPopupFilm;
            } else if (media.getType() == Media.TYPE_VOD) {
                ignoreBuyPackPopup = mainActivity.ignoreBuyPackPopupVod;
            } else if (media.getType() == Media.TYPE_MOD) {
                ignoreBuyPackPopup = mainActivity.ignoreBuyPackPopupMod;
            }

            // The invitation needs three things: the flag enabled, a non-null non-empty Popup
            // text, and the type's ignore flag unset; a film with Popup text, after the user chose
            // Ignore once for films, falls through to the price confirmation.
            if (inviteBuyPackEnable && media.Popup != null && media.Popup.length() > 0 && !ignoreBuyPackPopup) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setMessage(media.Popup);
                // Yes registers the pack, Detail opens the pack's description, and Ignore
                // suppresses this invitation for the media's type.
                alertBuilder.setPositiveButton(context.getResources().getString(R.string.yes), onBuyPackListener);
                alertBuilder.setNeutralButton(context.getResources().getString(R.string.detail), onDetailPackListener);
                alertBuilder.setNegativeButton(context.getResources().getString(R.string.ignore), onIgnorePackListener);
                Dialog dialog = alertBuilder.create();
                dialog.show();
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                // The price, formatted by Util.formatPrice, fills the video_confirm text; only Yes
                // acts, while the negative button just closes the dialog.
                alertBuilder.setMessage(String.format(context.getString(R.string.video_confirm), Util.formatPrice(media.Price)));
                alertBuilder.setPositiveButton(context.getResources().getString(R.string.yes), onBuyListener);
                alertBuilder.setNegativeButton(context.getResources().getString(R.string.ignore), null);
                Dialog dialog = alertBuilder.create();
                dialog.show();
            }

        } else {
            // Free media are passed to Play.buy with the current callback, without any dialog.
            Play play = new Play(context, media.URL, playCallBack);
            play.buy();
        }

    }


    Play.PlayCallBack playCallBack = new Play.PlayCallBack() {
        @Override
        public void success(String url) {
            // Clearing the price lets a later click on the same media skip the confirmation, and
            // redrawing the list lets its rows reflect the cleared price.
            if (media.Price > 0) media.Price = 0;
            if (adapter != null) adapter.notifyDataSetChanged();
            MainActivity mainActivity = MainActivity.getInstance();
            media.PlayURL = url;
            PlayerFragment playerFragment = new PlayerFragment();
            playerFragment.setMedia(media);
            mainActivity.addFragment(playerFragment);
        }
    };

    DialogInterface.OnClickListener onBuyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The media used is the one stored by the latest click, read when Yes is pressed.
            Play play = new Play(context, media.URL, playCallBack);
            play.buy();
        }
    };

    Reg.RegCallBack regMediaPackCallBack = new Reg.RegCallBack() {
        @Override
        public void success() {
            // After a pack registration, each Home, MediaGrid or MediaBlock fragment held by the
            // fragment manager reloads, so lists that showed prices can pick up the new pack.
            MainActivity mainActivity = MainActivity.getInstance();
            for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeFragment ||
                        fragment instanceof MediaGridFragment ||
                        fragment instanceof MediaBlockFragment) {
                    ((BaseFragment) fragment).reload();
                }
            }
        }
    };

    DialogInterface.OnClickListener onBuyPackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The pack handed to Reg carries only the media's registration URL.
            Pack pack = new Pack();
            pack.URL = media.PackReg;
            Reg reg = new Reg(context, pack, regMediaPackCallBack);
            reg.register();
        }
    };

    DialogInterface.OnClickListener onDetailPackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Pack pack = new Pack();
            pack.Detail = media.PackDetail;
            pack.URL = media.PackReg;
            // A registration URL containing either film ID gets a film listing for the media's
            // category, any other gets a VOD listing, and the type is VOD in both cases.
            if(pack.URL.contains(Constant.FAFIM_ID) || pack.URL.contains(Constant.XUONG_FILM_ID))
                pack.URL_CONTENT = "http://media-tv.example/WTV2/film.jsp?cat="+media.Category;
            else
                pack.URL_CONTENT = "http://media-tv.example/WTV2/vod.jsp?cat="+media.Category;
            pack.Type = Pack.TYPE_VOD;
            Log.i(TAG,media.PackDetail);
            PackDetailFragment packDetailFragment = new PackDetailFragment();
            packDetailFragment.setPack(pack);
            packDetailFragment.setOpenType(PackDetailFragment.TYPE_NEED_LOAD_DETAIL);
            // This handler casts the stored context, so the click must have supplied the
            // MainActivity itself as context; any other context makes the cast throw.
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.addFragment(packDetailFragment);
        }
    };


    /**
     * The ignore flag is set per media type. Types other than film, VOD and MOD leave every flag
     * unchanged.
     */
    DialogInterface.OnClickListener onIgnorePackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The flags live on the MainActivity instance, so the choice also applies to every
            // other MediaClickListener, including those created inside the pager and recycler
            // adapters.
            MainActivity mainActivity = MainActivity.getInstance();
            if (media.getType() == Media.TYPE_FILM) {
                mainActivity.ignoreBuyPackPopupFilm = true;
            } else if (media.getType() == Media.TYPE_VOD) {
                mainActivity.ignoreBuyPackPopupVod = true;
            } else if (media.getType() == Media.TYPE_MOD) {
                mainActivity.ignoreBuyPackPopupMod = true;
            }
        }
    };


}
