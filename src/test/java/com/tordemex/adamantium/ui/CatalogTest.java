/*
 * Checks the catalog rules that decide which items may appear: header visibility per section,
 * catalog list replacement after a sync, which image URLs load directly, and how general and
 * related recommendations are filtered and ordered. Each test runs after setUp has reset the
 * bridge with empty catalog lists and then signed in, and signing in is what reloads the catalog
 * these ids are judged against.
 */
package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.request.result.AssetList;
import com.request.result.ContentList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * The order matters: start clears the catalog lists and signIn reloads them, so the additions
     * and overrides read by later tests come from the sign-in.
     */
    @Before public void setUp() throws Exception {
        Panel.start();
        Panel.signIn();
    }

    /**
     * Builds a bare AssetList with only its id and restriction flag set, for cases where the
     * policies must accept AssetList rather than ContentList input.
     */
    private static AssetList asset(String id, String restricted) {
        AssetList asset = new AssetList();
        asset.contentId = id;
        asset.restricted = restricted;
        return asset;
    }

    /**
     * The same adm_1 item passes only in the explorar section, while adm_2, adm_4 and adm_9 are
     * rejected there with the same type argument, so the outcome turns on the id and the section.
     */
    @Test public void panelItemShowsAsHeaderOnlyWhenEligibleFeaturedAndNotAdult() {
        assertTrue(PanelHeaderPolicy.visible(Panel.content("adm_1", "1", null), "explorar"));
        assertFalse(PanelHeaderPolicy.visible(Panel.content("adm_1", "1", null), "series"));
        assertFalse(PanelHeaderPolicy.visible(Panel.content("adm_2", "1", null), "explorar"));
        assertFalse(PanelHeaderPolicy.visible(Panel.content("adm_4", "1", null), "explorar"));
        assertFalse(PanelHeaderPolicy.visible(Panel.content("adm_9", "1", null), "explorar"));
    }

    /**
     * Ids 101 and 102 differ only by id, so their results come from per-id data; 555 passes with
     * type "0" and fails with type "2".
     */
    @Test public void nativeItemsFollowTheirOverrideTypeAndRestriction() {
        assertFalse(PanelHeaderPolicy.visible(Panel.content("102", "1", null), "explorar"));
        assertTrue(PanelHeaderPolicy.visible(Panel.content("101", "1", null), "explorar"));
        assertTrue(PanelHeaderPolicy.visible(Panel.content("555", "0", null), "explorar"));
        assertFalse(PanelHeaderPolicy.visible(Panel.content("555", "2", null), "explorar"));
        ContentList live = Panel.content("556", "1", null);
        // The padding and the capital letter check that the live program type still hides the
        // item.
        live.programType = " Live ";
        assertFalse(PanelHeaderPolicy.visible(live, "explorar"));
        ContentList column = Panel.content("557", "3", null);
        assertTrue(PanelHeaderPolicy.visible(column, "explorar"));
        assertTrue(PanelHeaderPolicy.nativeCategory(column));
        // Only the restriction flag changes here, so this test isolates restriction as the thing
        // that hides an otherwise eligible category.
        column.restricted = "1";
        assertFalse(PanelHeaderPolicy.visible(column, "explorar"));
        // nativeCategory is false for an adm_ id even with type 3, and false for an AssetList
        // built with only an id and a restriction flag.
        assertFalse(PanelHeaderPolicy.nativeCategory(Panel.content("adm_1", "3", null)));
        assertFalse(PanelHeaderPolicy.nativeCategory(asset("557", "0")));
    }

    @Test public void catalogListsAreReplacedOnlyWhenTheyChange() throws Exception {
        // The list objects loaded at sign-in are captured so that assertSame can prove load()
        // keeps the same instances when nothing has changed.
        JSONArray additions = PanelBridge.additions, overrides = PanelBridge.overrides;
        PanelCatalogSync.load();
        assertSame(additions, PanelBridge.additions);
        assertSame(overrides, PanelBridge.overrides);
        // This keeps only the first addition and passes no overrides, so the override list becomes
        // empty; adm_2 then reports as removed and adm_1 does not.
        PanelCatalogSync.apply(new JSONArray().put(additions.get(0)));
        assertEquals(1, PanelBridge.additions.length());
        assertEquals(0, PanelBridge.overrides.length());
        assertTrue(PanelCatalogSync.removed(Panel.content("adm_2", "1", null)));
        assertFalse(PanelCatalogSync.removed(Panel.content("adm_1", "1", null)));
    }

    @Test public void onlyManualItemImagesLoadDirectly() throws Exception {
        // URLs are judged against the server's /images/ path: adm_ item images load directly,
        // while vod_ and unknown names do not until they are registered.
        String base = Panel.server.base() + "/images/";
        assertTrue(PanelImagePolicy.direct(base + "adm_1.png"));
        assertTrue(PanelImagePolicy.direct(base + "adm_3_back.png"));
        assertFalse(PanelImagePolicy.direct(base + "vod_101.png"));
        assertFalse(PanelImagePolicy.direct(base + "other.png"));
        // Registering an adm_ entry with a logo_url makes that exact URL direct, even for a name
        // that was not direct before.
        PanelImagePolicy.register(new JSONObject().put("id", "adm_9").put("logo_url", base + "other.png"));
        assertTrue(PanelImagePolicy.direct(base + "other.png"));
        // An entry with id vod:9 and source original does not make its logo direct, so registering
        // an entry is not enough on its own.
        PanelImagePolicy.register(new JSONObject().put("id", "vod:9").put("source", "original").put("logo_url", base + "logo.png"));
        assertFalse(PanelImagePolicy.direct(base + "logo.png"));
    }

    @Test public void generalRecommendationsDropRestrictedAndAdultItems() {
        // open and restricted differ only in their flag; 101 and 103 both have empty flags, so
        // dropping 103 and adm_4 does not depend on the flag. The trailing null checks that null
        // elements are skipped.
        AssetList open = asset("201", "0"), restricted = asset("202", "1"), known = asset("101", ""), rated = asset("103", "");
        List kept = PanelRecommendations.general(Arrays.asList(open, restricted, known, rated, asset("adm_4", "0"), null));
        assertEquals(Arrays.asList(open, known), kept);
        assertTrue(PanelRecommendations.general(null).isEmpty());
    }

    @Test public void relatedGivesSameKindRowsSameLabelFirst() throws Exception {
        // related for adm_1 yields AssetList rows with 101 before adm_2, and the first row carries
        // the catalog title El puerto rather than the generated "Título" name.
        ArrayList related = PanelRecommendations.related(PanelAdultCatalog.item("adm_1"));
        List<String> ids = new ArrayList<>();
        for (Object asset : related) ids.add(((AssetList) asset).getContentId());
        assertEquals(Arrays.asList("101", "adm_2"), ids);
        assertEquals("El puerto", ((AssetList) related.get(0)).name);
    }
}
