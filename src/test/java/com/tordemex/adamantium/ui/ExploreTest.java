/*
 * Exercises PanelExploreHeaders, which rebuilds the explore header rows so that empty or unusable
 * slots get other allowed items, caches the result per input, and normalises poster lists. The
 * last test follows a PosterView through failing image URLs to a backup item. setUp builds a
 * two-element source: a header whose first row holds adm_1 and whose second row is empty, followed
 * by a pool of candidate items.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.request.result.ContentList;
import com.request.result.HeaderItem;
import com.request.result.Poster;
import com.request.result.RecommendList;
import com.vod.R;
import com.vod.home.ExplorePresenter;
import com.vod.view.PosterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    private ExplorePresenter presenter;
    private ArrayList source;

    @Before public void setUp() throws Exception {
        Panel.start();
        Panel.signIn();
        // adm_3 gets two image URLs, a poster and a show poster, and neither loads; the bind test
        // relies on this to force the full fallback chain.
        ContentList broken = Panel.content("adm_3", "1", "adm_3_missing");
        broken.showPosterUrl = Panel.server.base() + "/images/adm_3_gone.png";
        HeaderItem header = new HeaderItem();
        header.b = 1;
        header.c = new ArrayList<>(Arrays.asList(Panel.row(Panel.content("adm_1", "1", "adm_1")), Panel.row()));
        HeaderItem items = new HeaderItem();
        // adm_4 and adm_2 never show up in the output, while 105 does, even though it reuses
        // adm_2's image name.
        items.e = Arrays.asList(broken, Panel.content("101", "1", "vod_101"), Panel.content("adm_4", "1", "adm_4"),
                Panel.content("adm_2", "1", "adm_2"), Panel.content("105", "0", "adm_2"));
        source = new ArrayList<>(Arrays.asList(header, items));
        // The section name explorar is what turns repair on; the series case below gets its source
        // back untouched.
        presenter = new ExplorePresenter("explorar", null);
    }

    private static List<String> ids(List items) {
        List<String> ids = new ArrayList<>();
        // Reads contentId through PanelBridge.string so that items of any result type can be
        // listed the same way.
        for (Object item : items) ids.add(PanelBridge.string(item, "contentId"));
        return ids;
    }

    private static List<String> rows(ArrayList output) {
        List<String> ids = new ArrayList<>();
        // Flattens the content ids of every row in the first output element, in row order.
        for (Object row : ((HeaderItem) output.get(0)).c) ids.addAll(ids(((RecommendList) row).contentList));
        return ids;
    }

    @Test public void repairFillsEmptySlotsWithDifferentAllowedItemsAndKeepsBackups() {
        ArrayList output = PanelExploreHeaders.repair(presenter, source);
        assertEquals(2, output.size());
        assertEquals(1, ((HeaderItem) output.get(0)).b);
        // adm_1 stays in the first row, and the empty second row receives adm_3, 101 and 105 in
        // pool order, skipping the ids that are not allowed.
        assertEquals(Arrays.asList("adm_1", "adm_3", "101", "105"), rows(output));
        assertSame(source.get(1), output.get(1));
        Object second = ((HeaderItem) output.get(0)).c.get(1);
        // The alternatives for the filled row are the other allowed items, adm_1 included; bind
        // later draws its backup from these.
        assertEquals(Arrays.asList("adm_1", "101", "105"), ids(PanelExploreHeaders.alternatives(second)));
        // A second call with unchanged input returns the cached list object itself.
        assertSame(output, PanelExploreHeaders.repair(presenter, source));
    }

    @Test public void catalogChangeOrOtherSectionIsNotServedFromTheCache() throws Exception {
        ArrayList output = PanelExploreHeaders.repair(presenter, source);
        // The copy has equal content but is a new object, and that alone makes repair build a
        // fresh result.
        PanelBridge.additions = new JSONArray(PanelBridge.additions.toString());
        assertNotSame(output, PanelExploreHeaders.repair(presenter, source));
        assertSame(source, PanelExploreHeaders.repair(new ExplorePresenter("series", null), source));
    }

    @Test public void withoutHeaderRowsThePresentersHeadersAreFilledBeforeTheSource() {
        HeaderItem header = (HeaderItem) source.remove(0);
        // With the header removed from the source, repair fills the header list the presenter was
        // built with, so the rows match the earlier result and the pool element moves to index 1.
        ArrayList output = PanelExploreHeaders.repair(new ExplorePresenter("6", Arrays.asList(header)), source);
        assertEquals(Arrays.asList("adm_1", "adm_3", "101", "105"), rows(output));
        assertSame(source.get(0), output.get(1));
    }

    @Test public void anyCaseOfBannerLeavesExactlyOneBanner() throws Exception {
        ContentList item = Panel.content("101", "1", null);
        Poster banner = new Poster(), poster = new Poster();
        banner.fileType = "Banner";
        banner.fileUrl = Panel.server.base() + "/images/vod_101.png";
        poster.fileType = "poster";
        poster.fileUrl = Panel.server.base() + "/images/adm_1.png";
        // A "Banner" entry placed after a poster comes out first with its type lower-cased and its
        // URL kept, and the list still has exactly two entries.
        item.posterList = Arrays.asList(poster, banner);
        List<Poster> posters = ((ContentList) PanelExploreHeaders.content(item)).posterList;
        assertEquals(Arrays.asList("banner", "poster"), Arrays.asList(posters.get(0).fileType, posters.get(1).fileType));
        assertEquals(banner.fileUrl, posters.get(0).fileUrl);
        assertEquals(2, posters.size());
    }

    @Test public void bindFallsBackThroughUrlsThenToABackupItem() throws Exception {
        ArrayList output = PanelExploreHeaders.repair(presenter, source);
        // The second header row, filled during repair, starts with the broken adm_3 item.
        RecommendList second = (RecommendList) ((HeaderItem) output.get(0)).c.get(1);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PosterView poster = new PosterView(screen, null);
        screen.setContentView(poster);
        poster.setRcmbData(second);
        ImageView image = poster.findViewById(R.id.mImgPoster);
        // Images load asynchronously, so the main looper is pumped until a drawable arrives.
        Panel.until(() -> image.getDrawable() != null);
        String images = "/admin-dashboard/images/";
        // The last three server requests show the order of attempts: adm_3's poster URL, then its
        // show poster URL, then the backup item's image.
        assertEquals(Arrays.asList(images + "adm_3_missing.png", images + "adm_3_gone.png", images + "adm_1.png"),
                Panel.server.log().subList(Panel.server.log().size() - 3, Panel.server.log().size()));
        // After the fallback the view shows adm_1's content but keeps the same row object it was
        // bound to.
        assertEquals("adm_1", poster.getContentList().contentId);
        assertSame(second, poster.getRcmbData());
    }
}
