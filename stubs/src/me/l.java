package me;

/* Stand-in for the host's catalog grid listener type; the project only passes null. */
public interface l {
}
