package c8;

/* Stand-in for the host app's live player state: a_5.w() gives the item now playing. */
public class f_2 {
    public static final f_2 a_5 = new f_2();
    public Object playing;

    public Object w() { return playing; }
}
