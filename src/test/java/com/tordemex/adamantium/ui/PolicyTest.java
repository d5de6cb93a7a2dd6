package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import d9.w_2;

public class PolicyTest {
    private static final String REQUEST = "123e4567-e89b-12d3-a456-426614174000";

    @Test public void validReportIsNormalised() throws Exception {
        JSONObject report = PanelFeedbackPolicy.report(REQUEST, "series", 1, " vod:7\u0007 ", "Título\tuno", "  sin\nimagen  ");
        assertEquals("series", report.getString("section"));
        assertEquals("low_resolution", report.getString("problem"));
        assertEquals("vod:7", report.getString("content_id"));
        assertEquals("Título\tuno", report.getString("content_title"));
        assertEquals("sin\nimagen", report.getString("notes"));
        assertEquals("canales", PanelFeedbackPolicy.report(REQUEST, "otra", 11, null, null, null).getString("section"));
        assertEquals(100, PanelFeedbackPolicy.report(REQUEST, null, 0, new String(new char[150]).replace('\0', 'a'), "", "").getString("content_id").length());
    }

    @Test public void badRequestOrProblemIsRefused() throws Exception {
        for (Object[] bad : new Object[][]{{"ABC", 0, "Reporte inválido."}, {REQUEST.toUpperCase(), 0, "Reporte inválido."},
                {REQUEST, -1, "Selecciona un problema."}, {REQUEST, 12, "Selecciona un problema."}}) {
            try {
                PanelFeedbackPolicy.report((String) bad[0], "series", (Integer) bad[1], "", "", "");
                fail();
            } catch (IllegalArgumentException expected) {
                assertEquals(bad[2], expected.getMessage());
            }
        }
    }

    @Test public void menuFilterDropsTypeEightAndKeepsTheOrder() {
        w_2 first = new w_2(1), hidden = new w_2(8), last = new w_2(3);
        List source = new ArrayList(Arrays.asList(first, "cabecera", hidden, last));
        assertEquals(Arrays.asList(first, "cabecera", last), NovaMenu.filter(source));
        assertEquals(4, source.size());
        assertTrue(NovaMenu.filter(null).isEmpty());
    }
}
