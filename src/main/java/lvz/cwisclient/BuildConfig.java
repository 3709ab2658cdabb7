package lvz.cwisclient;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
