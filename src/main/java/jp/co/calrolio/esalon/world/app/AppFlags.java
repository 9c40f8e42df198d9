package jp.co.calrolio.esalon.world.app;

/**
 * アプリケーションのフラグ値を保持するクラスです。
 */
public class AppFlags {
    /**
     * 顧客画像のマネキン処理の使用設定です。
     */
    public static boolean mannequinEnabled = true;

    /**
     * ガイダンス表示の設定です。
     */
    public static boolean guidanceDisplay = false;

    /**
     * 話題の表示設定です。
     */
    public static int topicsDisplay	= 0;
}
