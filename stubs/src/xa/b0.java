package xa;

/* Stand-in for the host's UI helpers: image requests (g) and catalog grid setup (k). */
public final class b0 {
    /** The stand-in loads encrypted and plain images alike: the host's image encryption is not rebuilt. */
    public static com.bumptech.glide.k g(com.bumptech.glide.l manager, String url, boolean encrypted) {
        return new com.bumptech.glide.k(manager, url);
    }

    /** The host tunes its catalog grid here; the stand-in leaves the grid as it is. */
    public static void k(com.open.leanback.widget.a grid, boolean touch, boolean wrap, me.l listener) {
    }
}
