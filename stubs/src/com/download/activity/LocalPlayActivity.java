/*
 * Builds a frame of views whose ids are looked up by name, then plays the path that
 * PanelNativePlayer gives. If PanelNativePlayer.allow refuses, the screen finishes at once. Touch
 * events go first to PanelTouchNavigation, which can consume them, while key events are always
 * passed on after it sees them.
 */
package com.download.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tordemex.adamantium.ui.PanelNativePlayer;
import com.tordemex.adamantium.ui.PanelTouchNavigation;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/*
 * Stand-in for the host app's player screen: builds the views that the project looks up by id
 * name, asks PanelNativePlayer what to play, and hands its touch and key events on.
 */
public class LocalPlayActivity extends Activity {
    /** True once the audio tracks are known. */
    public boolean N;
    public final IjkMediaPlayer player = new IjkMediaPlayer();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PanelNativePlayer.allow(this)) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        VideoView video = new VideoView(this);
        video.player = player;
        add(root, video, "mIvvPlayer", -1, -1, Gravity.NO_GRAVITY);
        InfoBar info = new InfoBar(this);
        add(root, info, "mInfoBar", -1, 160, Gravity.BOTTOM);
        RelativeLayout bar = new RelativeLayout(this);
        bar.setId(id("mRlInfoBar"));
        info.addView(bar, new LinearLayout.LayoutParams(0, -1, 1));
        Button favorite = new Button(this);
        favorite.setId(id("mBtnFav"));
        favorite.setText("♥");
        info.addView(favorite, new LinearLayout.LayoutParams(160, -1));
        add(root, new ImageView(this), "mIvArrowDown", 48, 48, Gravity.TOP | Gravity.END);
        add(root, new ImageView(this), "mIvPoster", 120, 180, Gravity.TOP | Gravity.START);
        add(root, new View(this), "mAllKeyExit", -1, -1, Gravity.NO_GRAVITY).setVisibility(View.GONE);
        add(root, new View(this), "mPauseAdView", 320, 180, Gravity.CENTER).setVisibility(View.GONE);
        add(root, new View(this), "mPlaySettingView", 320, -1, Gravity.END).setVisibility(View.GONE);
        setContentView(root);

        String path = PanelNativePlayer.mediaPath(this, getIntent().getData());
        setTitle(PanelNativePlayer.title(this, getIntent().getData() == null ? "" : getIntent().getData().getLastPathSegment()));
        player.setDataSource(path);
        player.start();
        N = player.isPlaying();
        PanelNativePlayer.ready(this);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private View add(FrameLayout root, View view, String name, int width, int height, int gravity) {
        view.setId(id(name));
        root.addView(view, new FrameLayout.LayoutParams(width, height, gravity));
        return view;
    }

    /** Opens the audio track menu at the given track. */
    public void A3(int track) {
        new AlertDialog.Builder(this).setTitle("Audio")
                .setSingleChoiceItems(new String[]{"Pista 1"}, track, null).show();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        return PanelTouchNavigation.touch(this, event) || super.dispatchTouchEvent(event);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        PanelTouchNavigation.key(this, event);
        return super.dispatchKeyEvent(event);
    }

    /** The video surface. */
    public static class VideoView extends View {
        IMediaPlayer player;

        public VideoView(Context context) { super(context); }

        public IMediaPlayer getMediaPlayer() { return player; }
    }

    /** The info bar: l0 tells whether it shows, U hides it and A0 shows it. */
    public static class InfoBar extends LinearLayout {
        public InfoBar(Context context) { super(context); }

        public boolean l0() { return getVisibility() == VISIBLE; }
        public void U() { setVisibility(GONE); }
        public void A0() { setVisibility(VISIBLE); }
    }
}
