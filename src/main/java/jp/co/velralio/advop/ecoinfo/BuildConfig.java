package jp.co.velralio.advop.ecoinfo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
