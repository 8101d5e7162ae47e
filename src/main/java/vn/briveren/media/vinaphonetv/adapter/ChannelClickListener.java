/*
 * Handles a tap on a channel by asking the server whether it can be played and acting on the
 * answer. A click stores the context and Channel in fields and starts a LoadJsonTask on the
 * channel URL. playCallBack then reads CHANNELS.Play from the reply. A Result of 1 stores the play
 * URL and either calls the PlayChannelCallBack or opens a PlayerFragment. Other results may
 * trigger one automatic login and reload, offer pack registration or pack details, or show a
 * toast. Later callbacks read the shared context, channel and play fields, so the context must be
 * a MainActivity.
 */
package vn.briveren.media.vinaphonetv.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.json.JSONObject;

import vn.briveren.media.vinaphonetv.MainActivity;
import vn.briveren.media.vinaphonetv.R;
import vn.briveren.media.vinaphonetv.fragment.PackDetailFragment;
import vn.briveren.media.vinaphonetv.fragment.PlayerFragment;
import vn.briveren.media.vinaphonetv.model.AutoLoginTask;
import vn.briveren.media.vinaphonetv.model.Channel;
import vn.briveren.media.vinaphonetv.model.LoadJsonCallBack;
import vn.briveren.media.vinaphonetv.model.LoadJsonTask;
import vn.briveren.media.vinaphonetv.model.LoginCallback;
import vn.briveren.media.vinaphonetv.model.Pack;
import vn.briveren.media.vinaphonetv.model.Play;
import vn.briveren.media.vinaphonetv.model.Reg;
import vn.briveren.media.vinaphonetv.util.Message;

public class ChannelClickListener implements AdapterView.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();
 
    Context context;
    Channel channel;
    Play play;
    PlayChannelCallBack playChannelCallBack;
    /**
     * Set before the single automatic re-login and never cleared here, so one listener retries at
     * most once.
     */
    boolean retryLoginEndSession = false;

    public void setInviteBuyPackEnable(boolean inviteBuyPackEnable) {
        this.inviteBuyPackEnable = inviteBuyPackEnable;
    }

    /**
     * Chooses between the two-button register/detail dialog and a plain confirm message that only
     * registers.
     */
    boolean inviteBuyPackEnable = true;
    
    private static final int ERROR = -1;
    /**
     * Result value meaning the channel may be played and URL holds its stream address.
     */
    private static final int BUY_SUCCESS = 1;
    private static final int REG_PACK = 2;

    public void setPlayChannelCallBack(PlayChannelCallBack playChannelCallBack){
        this.playChannelCallBack = playChannelCallBack;
    }
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Taken from the clicked view so toasts, dialogs and the MainActivity cast use the hosting
        // activity.
        context = view.getContext();
        channel = (Channel) adapter.getItemAtPosition(position);
        itemClick();
    }
    /**
     * Entry point for callers without an AdapterView, such as ItemPagerListener.
     */
    public void onItemClick(Context context,Channel channel) {
        this.context = context;
        this.channel = channel;
        itemClick();
    }

    private void itemClick() {
        Log.i(TAG, "itemClick:" + channel.URL);
        LoadJsonTask loadJsonTask = new LoadJsonTask(context, playCallBack);
        loadJsonTask.execute(channel.URL);
    }

    private LoadJsonCallBack playCallBack = new LoadJsonCallBack() {

        @Override
        public void success(JSONObject jsonObject) {

            // A fresh Play per reply; a parse error is only logged, and the checks below run on
            // whatever fields were set before the failure.
            play = new Play();
            try {
                JSONObject jObject = jsonObject.getJSONObject("CHANNELS").getJSONObject("Play");
                play.Result = jObject.optInt("Result");
                play.Description = jObject.optString("Description").trim();
                play.URL = jObject.optString("URL").trim();
                play.Detail = jObject.optString("Detail").trim();
                play.Session = jObject.optString("Session").trim();
            } catch (Exception e) {
                Log.e(TAG, "playCallBack->" + e.toString());
            }
            if (play.Result < 0) {
                Toast.makeText(context, R.string.exception, Toast.LENGTH_LONG).show();
            } else {
                // Throws ClassCastException unless the context is a MainActivity.
                MainActivity mainActivity =(MainActivity) context;
                if (play.Result == BUY_SUCCESS) {

                    channel.PlayURL = play.URL;
                    // A set callback replaces opening the player; channel.PlayURL is already
                    // filled when it runs.
                    if(playChannelCallBack != null){
                        playChannelCallBack.success();
                    }else {

                        PlayerFragment fragment = new PlayerFragment();
                        fragment.setChannel(channel);
                        mainActivity.addFragment(fragment);
                    }

                } else{
                    // When the reply carries this session code and the user is logged in, one
                    // automatic login is tried, and on success the same channel URL is requested
                    // again through playCallBack.
                    if("-84".equals(play.Session) && mainActivity.isLogin() && !retryLoginEndSession){
                        retryLoginEndSession = true;
                        new AutoLoginTask(context, autoLoginBuyChannel).execute();
                    }else if(play.Detail.length() > 0 && inviteBuyPackEnable){

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(play.Description);
                        builder.setPositiveButton(context.getResources().getString(R.string.reg), regPackClickListener);
                        builder.setNegativeButton(context.getResources().getString(R.string.detail), packDetailClick);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }else if(play.Detail.length() > 0 && !inviteBuyPackEnable){

                        Message.showConfirmMessage(context, play.Description, regPackClickListener);
                    }else if (play.Description.length() > 0 && play.Detail.length() == 0) {
                        Toast.makeText(context, play.Description, Toast.LENGTH_LONG).show();
                    }else if(play.Description.length() == 0 && play.Detail.length() == 0) {
                        Toast.makeText(context, R.string.exception, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    private LoginCallback autoLoginBuyChannel = new LoginCallback() {
        @Override
        public void loginSuccess() {
            // Reuses playCallBack, so the reloaded reply goes through the same decision steps.
            LoadJsonTask loadJsonTask = new LoadJsonTask(playCallBack);
            loadJsonTask.execute(channel.URL);
        }

        @Override
        public void loginFailed() {
            // Reads the play that triggered the retry; when its Detail is non-empty nothing is
            // shown.
            if (play.Description.length() > 0 && play.Detail.length() == 0) {
                Toast.makeText(context, play.Description, Toast.LENGTH_LONG).show();
            } else if(play.Description.length() == 0 && play.Detail.length() == 0) {
                Toast.makeText(context, R.string.exception, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Registers the pack at play.URL through Reg, then requests the channel again so a now-bought
     * channel starts playing.
     */
    DialogInterface.OnClickListener regPackClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            Pack pack = new Pack();
            pack.URL = play.URL;
            Reg.RegCallBack regCallBack = new Reg.RegCallBack() {
                @Override
                public void success() {
                    LoadJsonTask loadJsonTask = new LoadJsonTask(playCallBack);
                    loadJsonTask.execute(channel.URL);
                }
            };
            Reg reg = new Reg(context,pack,regCallBack);
            reg.register();
        }
    };

    /**
     * Opens the pack details as a CHANNEL pack that loads its details. The context must be a
     * MainActivity.
     */
    DialogInterface.OnClickListener packDetailClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Pack pack = new Pack();
            pack.Detail = play.Detail;
            pack.URL = play.URL;
            pack.Type = Pack.TYPE_CHANNEL;
            PackDetailFragment fragment = new PackDetailFragment();
            fragment.setPack(pack);
            fragment.setOpenType(PackDetailFragment.TYPE_NEED_LOAD_DETAIL);
            MainActivity mainActivity = (MainActivity)context;
            mainActivity.addFragment(fragment);
        }
    };

    /**
     * Lets a caller take over once a channel becomes playable instead of opening a PlayerFragment.
     */
    public interface PlayChannelCallBack {
        void success();
    }
}
