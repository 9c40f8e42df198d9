package jp.co.calrolio.esalon.world.app;

/**
 * アプリケーションのフラグ値を保持するクラスです。
 */
public class AppFlags {
    /**
     * 稼働状態フラグです。
     */
    public static boolean enabled = true;

    /**
     * デバッグ・モード・フラグです。
     */
    public static boolean debugMode = false;

    /**
     * アプリケーション・モード値です。
     */
    public static int mode	= 0;
}
