package d9;

/* Stand-in for the host app's menu entry: d() gives its type. */
public class w_2 {
    private final int type;

    public w_2(int type) { this.type = type; }

    public int d() { return type; }
}
