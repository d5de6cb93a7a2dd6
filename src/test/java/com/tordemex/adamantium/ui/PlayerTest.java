/*
 * Drives LocalPlayActivity through intents built by PanelNativePlayer and checks playback, access
 * control, the quality menu, the resume position and touch handling, plus taps on a home screen's
 * panel poster. Most tests sign in first; the one that does not expects the player to close and
 * the login screen to open. gesture feeds down, move and up events, and its result tells whether
 * any of them was consumed.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.download.activity.LocalPlayActivity;
import com.tordemex.smcplayer.R;
import com.vod.view.PosterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Application app;
    private String stream;

    @Before public void setUp() throws Exception {
        app = Panel.start();
        stream = Panel.server.base() + "/streams/adm_1.m3u8";
    }

    private static MotionEvent event(int action, float x, float y, long down) {
        // All three events share one down time; each event time is 50 ms later and the meta state
        // is 0.
        return MotionEvent.obtain(down, down + 50, action, x, y, 0);
    }

    /** Presses at one point and lifts at another, through the screen's own touch dispatch or as the host's home screen hands it on. */
    private static boolean gesture(Activity screen, float x, float y, float toX) {
        long down = SystemClock.uptimeMillis();
        boolean player = screen instanceof LocalPlayActivity;
        for (MotionEvent event : new MotionEvent[]{event(MotionEvent.ACTION_DOWN, x, y, down),
                event(MotionEvent.ACTION_MOVE, toX, y, down), event(MotionEvent.ACTION_UP, toX, y, down)}) {
            // Stops at the first consumed event, so true means the gesture was handled and false
            // means none of the three events was.
            if (player ? screen.dispatchTouchEvent(event) : PanelTouchNavigation.touch(screen, event)) return true;
        }
        return false;
    }

    @Test public void panelItemPlaysItsUrlUnderItsTitleWithItsPoster() throws Exception {
        Panel.signIn();
        // The intent targets LocalPlayActivity and carries the id, stream URL and title.
        Intent intent = PanelNativePlayer.intent(app, "adm_1", stream, "Ruta de fuego");
        assertEquals("com.download.activity.LocalPlayActivity", intent.getComponent().getClassName());
        LocalPlayActivity player = Robolectric.buildActivity(LocalPlayActivity.class, intent).setup().get();
        assertEquals(stream, player.player.getDataSource());
        assertTrue(player.player.isPlaying());
        assertEquals("Ruta de fuego", player.getTitle().toString());
        ImageView poster = (ImageView) PanelNativeUi.view(player, "mIvPoster");
        Panel.until(() -> poster.getDrawable() != null);
        // The poster shown in the player is fetched from the server under the item's id.
        assertTrue(Panel.server.log().contains("/admin-dashboard/images/adm_1.png"));
        // The player's heart adds the item to my_list and then shows as activated.
        PanelNativeUi.view(player, "mBtnFav").performClick();
        assertTrue(PanelMyList.contains(app, "my_list", "adm_1"));
        assertTrue(PanelNativeUi.view(player, "mBtnFav").isActivated());
        // adm_4 with a well-formed stream still makes the player finish right after create.
        Intent adult = PanelNativePlayer.intent(app, "adm_4", Panel.server.base() + "/streams/adm_4.m3u8", "");
        assertTrue(Robolectric.buildActivity(LocalPlayActivity.class, adult).create().get().isFinishing());
    }

    @Test public void badIdOrUrlIsInvalidContent() {
        // Rejected cases are an id with a space, a null id, and an ftp URL; each must fail with
        // the same message.
        for (String[] bad : new String[][]{{"adm 1", stream}, {null, stream}, {"adm_1", "ftp://x/a"}}) {
            try {
                PanelNativePlayer.intent(app, bad[0], bad[1], "x");
                fail();
            } catch (IllegalArgumentException expected) {
                assertEquals("Contenido inválido", expected.getMessage());
            }
        }
    }

    @Test public void withoutAccessNothingPlaysAndSignInOpens() {
        // Without a sign-in the player finishes at create, the media path is empty, and the next
        // started activity is the login screen with its message.
        Intent intent = PanelNativePlayer.intent(app, "adm_1", stream, "Ruta de fuego");
        LocalPlayActivity player = Robolectric.buildActivity(LocalPlayActivity.class, intent).create().get();
        assertTrue(player.isFinishing());
        assertEquals("", PanelNativePlayer.mediaPath(player, intent.getData()));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(PanelLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Inicia sesión para reproducir este contenido.", login.getStringExtra("message"));
    }

    @Test public void qualityMenuShowsThePlayersVideoSize() throws Exception {
        Panel.signIn();
        // The extra makes the player open the quality menu on launch, and the menu's message
        // starts with the video size.
        Intent intent = PanelNativePlayer.intent(app, "adm_1", stream, "Ruta de fuego").putExtra("adamantium_open_menu", "quality");
        Robolectric.buildActivity(LocalPlayActivity.class, intent).setup();
        Panel.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(menu).getMessage().toString().startsWith("1920 × 1080"));
    }

    @Test public void resumePositionIsSavedAndSoughtOnTheNextLaunch() throws Exception {
        Panel.signIn();
        LocalPlayActivity first = Robolectric.buildActivity(LocalPlayActivity.class, PanelNativePlayer.intent(app, "adm_1", stream, "")).setup().get();
        // Five seconds of looper time lets playback advance before finish; the next intent carries
        // a saved position of at least 3000 ms, and the new player's position is at least that
        // value.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        first.finish();
        Intent again = PanelNativePlayer.intent(app, "adm_1", stream, "");
        long saved = again.getLongExtra("adamantium_resume_position", 0);
        assertTrue(saved >= 3000);
        LocalPlayActivity second = Robolectric.buildActivity(LocalPlayActivity.class, again).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(second.player.getCurrentPosition() >= saved);
    }

    @Test public void tapOnTheVideoTogglesTheInfoBarAndADragDoesNot() throws Exception {
        Panel.signIn();
        LocalPlayActivity player = Robolectric.buildActivity(LocalPlayActivity.class, PanelNativePlayer.intent(app, "adm_1", stream, "")).setup().get();
        View info = PanelNativeUi.view(player, "mInfoBar");
        // A tap hides the info bar, a 90 px drag is not consumed and leaves the bar hidden, and a
        // second tap shows it again.
        assertTrue(gesture(player, 200, 250, 200));
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(gesture(player, 200, 250, 290));
        assertEquals(View.GONE, info.getVisibility());
        assertTrue(gesture(player, 200, 250, 200));
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    @Test public void tapOnAPanelPosterPlaysItAndADragSuppressesTheNextClickUntilAKey() throws Exception {
        Panel.signIn();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Touch handling is set up on the home screen before its layout is inflated.
        PanelTouchNavigation.configureCatalog(new com.open.leanback.widget.a(home));
        home.setContentView(LayoutInflater.from(home).inflate(R.layout.item_home_recommend, null));
        PosterView poster = home.findViewById(R.id.mRecommend01);
        poster.setRcmbData(Panel.row(Panel.content("adm_1", "1", "adm_1")));
        // Idling lets the poster be laid out, so it has a size before its centre is computed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] at = new int[2];
        poster.getLocationOnScreen(at);
        float x = at[0] + poster.getWidth() / 2f, y = at[1] + poster.getHeight() / 2f;

        // A tap on the poster centre starts playback of adm_1 with its stream URL and leaves no
        // click suppressed.
        assertTrue(gesture(home, x, y, x));
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals("adm_1", play.getStringExtra("adamantium_content_id"));
        assertEquals(stream, play.getDataString());
        assertFalse(PanelTouchNavigation.suppressClick(poster));

        // A 60 px drag is not consumed, but it suppresses the poster's next click until a key
        // event (here D-pad right) clears it.
        assertFalse(gesture(home, x, y, x + 60));
        assertTrue(PanelTouchNavigation.suppressClick(poster));
        PanelTouchNavigation.key(home, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertFalse(PanelTouchNavigation.suppressClick(poster));

        poster.setRcmbData(Panel.row(Panel.content("101", "1", "vod_101")));
        // With 101 in the slot, a tap is not consumed and no activity starts.
        assertFalse(gesture(home, x, y, x));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
