/*
 * Builds the JSON body of a playback problem report from a section name, a problem index into
 * parallel code and label arrays, and free-text fields, rejecting out-of-range problems and
 * malformed request ids.
 */
package com.tordemex.adamantium.ui;

import org.json.JSONObject;

/* Validates and normalizes playback problem reports. */
public final class PanelFeedbackPolicy {
    static final String EMAIL = "info@panel.example";
    /**
     * SECTIONS and SECTION_LABELS are parallel, index for index, as are CODES and LABELS.
     */
    static final String[] SECTIONS = {"canales", "destacados", "peliculas", "series", "kids", "anime", "explorar", "adultos18", "peliculasxxx"};
    static final String[] SECTION_LABELS = {"Canales / Inicio", "Destacados", "Películas", "Series", "Kids", "Anime", "Explorar", "Adultos 18+", "Películas XXX"};
    static final String[] CODES = {"ec9", "low_resolution", "abnormal_subtitles", "content_not_loading", "black_screen", "frozen_frame", "repeated_video", "corrupt_picture", "av_desync", "no_sound", "wrong_aspect", "other"};
    static final String[] LABELS = {"EC9", "Baja resolución", "Subtítulos anormales", "No se carga contenido", "Pantalla en negro / audio sin imagen", "Pantalla congelada o cuadro estático", "Reproducción de video repetida", "Pantalla corrupta (mosaico, color anormal)", "Desincronización de audio y video", "Sin sonido", "Proporción de video anormal (comprimido, estirado)", "Otro problema"};

    /**
     * An unknown or null section falls back to index 0, canales.
     */
    static int sectionIndex(String section) {
        for (int i = 0; i < SECTIONS.length; i++) if (SECTIONS[i].equals(section)) return i;
        return 0;
    }

    /**
     * Only indexes 0 to 6, canales through explorar, map back; the two adult sections and
     * out-of-range indexes become canales.
     */
    static String nativeSection(int index) {
        return index >= 0 && index < 7 ? SECTIONS[index] : "canales";
    }

    static String clean(String value, int max) {
        if (value == null) return "";
        // Removes control characters except newline and tab, trims, then cuts to max characters;
        // with max 100, a 150-character id keeps its first 100.
        String clean = value.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "").trim();
        return clean.length() <= max ? clean : clean.substring(0, max);
    }

    static JSONObject report(String requestId, String section, int problem, String id, String title, String notes) throws Exception {
        if (problem < 0 || problem >= CODES.length) throw new IllegalArgumentException("Selecciona un problema.");
        // Requires exactly 36 characters of lowercase hex digits and hyphens, the length of a UUID
        // string; hyphen positions are not checked.
        if (!requestId.matches("[a-f0-9-]{36}")) throw new IllegalArgumentException("Reporte inválido.");
        return new JSONObject().put("request_id", requestId).put("section", SECTIONS[sectionIndex(section)])
            .put("problem", CODES[problem]).put("content_id", clean(id, 100))
            .put("content_title", clean(title, 300)).put("notes", clean(notes, 2000));
    }

    private PanelFeedbackPolicy() {}
}
