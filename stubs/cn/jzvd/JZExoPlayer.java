// Stand-in for the video player cn.jzvd (not served in a form that fits); see the README.
package cn.jzvd;

import android.media.MediaPlayer;

/**
 * Stand-in for the JiaoZi player's ExoPlayer engine: hands the stream to android.media.MediaPlayer.
 */
public class JZExoPlayer extends JZMediaInterface {
    MediaPlayer mediaPlayer;

    @Override
    public void prepare() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(currentDataSource.toString());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null;
    }
}
