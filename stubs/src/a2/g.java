package a2;

/* Stand-in for the host's image request listener: a() is told when a load fails. */
public interface g {
    boolean a(Exception error, Object model);
}
