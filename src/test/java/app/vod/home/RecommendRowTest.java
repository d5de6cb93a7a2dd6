/*
 * Robolectric tests for the home screen's recommend row. Each test inflates the row layout in a
 * bare activity and binds HomeVodExtra slots through RecommendViewHolder. It then clicks or
 * presses keys on the posters and checks which activity started, which posters are visible or how
 * often the top-edge callback ran. setUp resets the user session and login token before each test.
 */
package app.vod.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.request.result.ContentList;
import com.request.result.RecommendList;
import com.tordemex.adamantium.ui.HiddenAutoFocusedTextView;
import com.tordemex.adamantium.ui.HiddenAutoLinearLayout;
import com.tordemex.adamantium.ui.HiddenButton;
import com.tordemex.adamantium.ui.HiddenImageView;
import com.tordemex.adamantium.ui.HiddenLinearLayout;
import com.tordemex.adamantium.ui.HiddenRelativeLayout;
import com.tordemex.adamantium.ui.NameTextView;
import com.tordemex.adamantium.ui.PanelTouchNavigation;
import com.vod.R;
import com.vod.view.PosterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.LoginDialogManager;
import login.LoginState;
import model.HomeVodExtra;
import session.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendRowTest {
    private AppCompatActivity home;
    private View row;
    private RecommendViewHolder holder;
    private HomeVodAdapter adapter;
    /**
     * Counts calls of the adapter's top-edge callback from setUp.
     */
    private int topEdges;

    @Before public void setUp() {
        home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        row = LayoutInflater.from(home).inflate(R.layout.item_home_recommend, null);
        home.setContentView(row);
        holder = new RecommendViewHolder(row);
        // The lambda increments topEdges each time the adapter reports that focus hit the top
        // edge.
        adapter = new HomeVodAdapter(home, "7", () -> topEdges++);
        // Uid 42 with no user info and no token; the details test expects a stream value that
        // starts with this uid.
        UserSession.INSTANCE.setUid("42");
        UserSession.INSTANCE.setUserInfo(null);
        LoginState.INSTANCE.setToken(null);
    }

    /**
     * Builds a slot holding a single item; type decides what a click opens, and the name and URL
     * are built from the id.
     */
    private static RecommendList slot(String type, String id) {
        ContentList item = new ContentList();
        item.type = type;
        item.contentId = id;
        item.name = "Título " + id;
        item.url = "https://example.org/" + id;
        RecommendList slot = new RecommendList();
        slot.contentList = new ArrayList<>(Arrays.asList(item));
        return slot;
    }

    private PosterView poster(int id) {
        return row.findViewById(id);
    }

    /** Keys go to the focused poster, as on a TV, which has no touch mode. */
    private boolean key(int id, KeyEvent event) {
        // Touch mode is turned off so requestFocus can succeed; idle runs the pending main-thread
        // work first.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(poster(id).requestFocus());
        return poster(id).dispatchKeyEvent(event);
    }

    /**
     * Rebinds on each call, so one test can click several kinds in turn; gives null when the click
     * started nothing.
     */
    private Intent clickFirst(RecommendList... slots) {
        holder.bind(adapter, home, new HomeVodExtra(false, Arrays.asList(slots)), 0, new RecyclerView(home));
        poster(R.id.mRecommend01).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test public void bindShowsOnePosterPerItemAndAHiddenRowShowsNone() {
        List<RecommendList> three = Arrays.asList(slot("1", "1"), slot("1", "2"), slot("1", "3"));
        holder.bind(adapter, home, new HomeVodExtra(false, three), 0, new RecyclerView(home));
        assertEquals(View.VISIBLE, poster(R.id.mRecommend03).getVisibility());
        // Three items fill three of the four posters, and the fourth is hidden.
        assertEquals(View.GONE, poster(R.id.mRecommend04).getVisibility());
        assertEquals("3", poster(R.id.mRecommend03).getContentList().contentId);
        // The true flag hides the whole row, even though the items are the same.
        holder.bind(adapter, home, new HomeVodExtra(true, three), 0, new RecyclerView(home));
        for (int id : new int[]{R.id.mRecommend01, R.id.mRecommend02, R.id.mRecommend03, R.id.mRecommend04}) {
            assertEquals(View.GONE, poster(id).getVisibility());
        }
    }

    @Test public void upOnTheTopPostersNotifiesTheTopEdgeOncePerPress() {
        holder.bind(adapter, home, new HomeVodExtra(false, Arrays.asList(slot("1", "1"), slot("1", "2"), slot("1", "3"))), 0, new RecyclerView(home));
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(key(R.id.mRecommend01, up));
        // A repeat count of 1 marks a held key; it is still consumed but must not notify a second
        // time.
        assertTrue(key(R.id.mRecommend01, KeyEvent.changeTimeRepeat(up, 1, 1)));
        assertEquals(1, topEdges);
        assertTrue(key(R.id.mRecommend02, up));
        // The third poster leaves up unhandled, and the count stays at 2.
        assertFalse(key(R.id.mRecommend03, up));
        assertEquals(2, topEdges);
    }

    @Test public void clicksOpenDetailsAColumnATopicOrAUrl() {
        Intent details = clickFirst(slot("1", "9"));
        assertEquals("com.vod.ui.activity.VodDetailsActivity", details.getComponent().getClassName());
        // Expects uid 42 from setUp joined to 701.
        assertEquals("42_701", ((DetailsExtras) details.getSerializableExtra("extra")).getStreamUrl());
        Intent column = clickFirst(slot("3", "15"));
        assertEquals("com.vod.ui.activity.VodCategoryActivity", column.getComponent().getClassName());
        assertEquals("15", ((CategoryExtras) column.getSerializableExtra("extra")).getContentId());
        // Type 3 with specialFlag 1 and no name opens the topic screen instead of the column
        // screen.
        RecommendList topic = slot("3", "20");
        ((ContentList) topic.contentList.get(0)).specialFlag = "1";
        ((ContentList) topic.contentList.get(0)).name = null;
        assertEquals("com.vod.ui.activity.TopicActivity", clickFirst(topic).getComponent().getClassName());
        // Type 4 opens the item's URL with ACTION_VIEW.
        Intent link = clickFirst(slot("4", "promo"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/promo", link.getDataString());
    }

    @Test public void restrictedColumnAsksForSignInOrShowsTheTip() {
        RecommendList restricted = slot("3", "16");
        ((ContentList) restricted.contentList.get(0)).restricted = "1";
        // With no user info, a restricted column starts nothing and shows the tip.
        assertNull(clickFirst(restricted));
        assertEquals(home.getString(R.string.adult_zones_tip), ShadowToast.getTextOfLatestToast());
        // With user info it still starts nothing, but leaves a LoginCallback pending in the dialog
        // manager.
        UserSession.INSTANCE.setUserInfo(new UserSession.UserInfo("1"));
        assertNull(clickFirst(restricted));
        assertTrue(LoginDialogManager.getInstance().getPending() instanceof LoginCallback);
    }

    @Test public void aClickThatTouchNavigationSuppressesStartsNothing() {
        holder.bind(adapter, home, new HomeVodExtra(false, Arrays.asList(slot("1", "9"))), 0, new RecyclerView(home));
        long down = SystemClock.uptimeMillis();
        // Down at x 20, then move and up at x 120 within 80 ms: a 100 px drag that must suppress
        // the click after it.
        PanelTouchNavigation.touch(home, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        PanelTouchNavigation.touch(home, MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 120, 20, 0));
        PanelTouchNavigation.touch(home, MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, 120, 20, 0));
        poster(R.id.mRecommend01).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test public void hiddenViewsStayHiddenAndTheTitleReadsTheAppName() {
        View[] hidden = {new HiddenAutoFocusedTextView(home, null), new HiddenAutoLinearLayout(home, null), new HiddenButton(home, null),
                new HiddenImageView(home, null), new HiddenLinearLayout(home, null), new HiddenRelativeLayout(home, null)};
        // Each setter is tried after construction; every view must stay gone, disabled,
        // unfocusable and unclickable.
        for (View view : hidden) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setClickable(true);
            assertEquals(View.GONE, view.getVisibility());
            assertFalse(view.isEnabled() || view.isFocusable() || view.isClickable());
        }
        TextView title = new NameTextView(home, null);
        title.setText("x");
        // The title ignores the text it was given.
        assertEquals("SMC PLAYER", title.getText().toString());
    }
}
