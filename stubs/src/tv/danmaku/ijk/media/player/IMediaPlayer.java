package tv.danmaku.ijk.media.player;

/* Stand-in for the host's media player interface, with the members that the project calls. */
public interface IMediaPlayer {
    void setDataSource(String path);
    String getDataSource();
    void start();
    boolean isPlaying();
    void seekTo(long position);
    long getCurrentPosition();
    int getVideoWidth();
    int getVideoHeight();
}
