package datafield.src;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
