// Stand-in for the video player cn.jzvd (not served in a form that fits); see the README.
package cn.jzvd;

/**
 * Stand-in for the JiaoZi video player's media interface (cn.jzvd is not served in a form that
 * fits): the engine that plays the data source a player hands it.
 */
public abstract class JZMediaInterface {
    public Object currentDataSource;

    public abstract void prepare();

    public abstract void release();

    public abstract boolean isPlaying();
}
