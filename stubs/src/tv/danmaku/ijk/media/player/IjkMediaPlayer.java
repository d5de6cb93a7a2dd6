package tv.danmaku.ijk.media.player;

import android.os.SystemClock;

/*
 * Stand-in for the host's native player: it decodes nothing. Every source opens as 1920 x 1080 and
 * the position runs with the clock while playing.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private String source;
    private long position, since;
    private boolean playing;

    @Override public void setDataSource(String path) { source = path; }
    @Override public String getDataSource() { return source; }
    @Override public void start() { since = SystemClock.uptimeMillis(); playing = source != null && !source.isEmpty(); }
    @Override public boolean isPlaying() { return playing; }
    @Override public void seekTo(long to) { position = to; since = SystemClock.uptimeMillis(); }
    @Override public long getCurrentPosition() { return position + (playing ? SystemClock.uptimeMillis() - since : 0); }
    @Override public int getVideoWidth() { return playing ? 1920 : 0; }
    @Override public int getVideoHeight() { return playing ? 1080 : 0; }
}
