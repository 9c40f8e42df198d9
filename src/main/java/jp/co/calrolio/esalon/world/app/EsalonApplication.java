/*
 * Holds process-wide static state for the application object. initStrings assembles fixed strings
 * from CharTable byte tables during construction, onCreate creates a CacheManager and a
 * WindowSettings that destroy releases, and an isDestroyed flag tracks that cycle. Every getter
 * reads a static field, so it returns null until the constructor or onCreate has run, and the hub
 * and window settings return null again after destroy. getName and getTitle pick the Japanese or
 * English string by the default locale, and getName and getUserAgent prefix the esalon.server
 * system property. The two preference readers use the private esalon_setting file and fall back to
 * defaults on any exception.
 */
package jp.co.calrolio.esalon.world.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.Locale;

import jp.co.calrolio.esalon.world.composite.CacheManager;

/**
 * アプリケーションの初期化／終了処理を行う為のクラスです。
 */
public class EsalonApplication extends Application {

	/**
	 * コンストラクタ
	 */
	public EsalonApplication() {
		// initStrings runs here in the constructor, before onCreate, so the path and name getters
		// already work once the framework has created this object; the static references below are
		// only nulled, not released.
		ErrorReporter.logEvent(this.getClass(), "constructor");
		initStrings();
		isDestroyed = false;
		sessionHub = null;
		windowSettings = null;
	}

	/**
	 * 顧客画像のマネキン処理の使用設定を取得します。
	 * @param activity コンテキスト
	 * @return 設定値
	 */
	public static boolean isMannequinEnabled(Activity activity) {
		// Defaults to true both when the key is missing and when reading fails; for example, a
		// null activity raises NullPointerException inside the try and leaves result at true.
		boolean result = true;
		try {
			SharedPreferences prefs = activity.getSharedPreferences("esalon_setting", MODE_PRIVATE);
			result = prefs.getBoolean("use_mannequine", true);
		} catch (Exception e) {}
		return result;
	}

	/**
	 * 終了済みフラグを取得します。
	 * @return 設定値
	 */
	public static boolean isDestroyed() {
		return isDestroyed;
	}

	/**
	 * 機能の使用可否を取得します。
	 * @param activity コンテキスト
	 * @return 常に true
	 */
	public static boolean isSupported(Activity activity) {
		return true;
	}

	/**
	 * 話題の表示設定を取得します。
	 * @param activity コンテキスト
	 * @return 設定値
	 */
	public static int getTopicsDisplay(Activity activity) {
		// Returns 0 for a missing key or a null activity. It also returns 0 when topics_display
		// holds a non-int value, because getInt then throws ClassCastException and the catch keeps
		// the default.
		int result = 0;
		try {
			SharedPreferences prefs = activity.getSharedPreferences("esalon_setting", MODE_PRIVATE);
			result = prefs.getInt("topics_display", 0);
		} catch (Exception e) {}
		return result;
	}

	/**
	 * セッション内で使い回すオブジェクトを保持するキャッシュ・マネージャを取得します。
	 * @return キャッシュ・マネージャ
	 */
	public static CacheManager getSessionHub() {
		return sessionHub;
	}

	/**
	 * アプリケーションウィンドウに関連する設定値オブジェクトへの参照を取得します。
	 * @return アプリケーションウィンドウ設定オブジェクト
	 */
	public static WindowSettings getWindowSettings() {
		return windowSettings;
	}

	/**
	 * アプリケーション名称を取得します。
	 * @return アプリケーション名称
	 */
	public static String getName() {
		// Only an exact match with Locale.JAPAN (language ja, country JP) selects the Japanese
		// name, so a default locale of plain ja or of en_US gives the English one. With
		// esalon.server unset the prefix is empty, and the result is just the chosen name.
		return System.getProperty("esalon.server", "") + (Locale.JAPAN.equals(Locale.getDefault()) ?
				nameJapanese: nameEnglish);
	}

	/**
	 * アプリケーションのルートディレクトリを取得します。
	 * @return 文字列
	 */
	public static String getRootDir() {
		return rootDir;
	}

	/**
	 * アプリケーションのデータディレクトリを取得します。
	 * @return 文字列
	 */
	public static String getDataPath() {
		return dataDir;
	}

	/**
	 * アプリケーションのタイトルを取得します。
	 * @return 文字列
	 */
	public static String getTitle() {
		// Same locale rule as getName, but without the system property prefix.
		return Locale.JAPAN.equals(Locale.getDefault()) ?
				titleJapanese: titleEnglish;
	}

	/**
	 * アプリケーションのイメージディレクトリを取得します。
	 * @return 文字列
	 */
	public static String getImageDir() {
		return imageDir;
	}

	/**
	 * アプリケーションの設定ファイルディレクトリを取得します。
	 * @return 文字列
	 */
	public static String getConfigDir() {
		return configDir;
	}

	/**
	 * アプリケーションのテンポラリディレクトリを取得します。
	 * @return 文字列
	 */
	public static String getTempDir() {
		return tempDir;
	}

	/**
	 * アプリケーションの doc ディレクトリを取得します。
	 * @return 文字列
	 */
	public static String getDocDir() {
		return docDir;
	}

	/**
	 * アプリケーションの URL ベース文字列を取得します。
	 * @return 文字列
	 */
	public static String getUrlBase() {
		return urlBase;
	}

	/**
	 * アプリケーションの UserAgent 文字列を取得します。
	 * @return 文字列
	 */
	public static String getUserAgent() {
		// The stored userAgent gets the esalon.server system property as a prefix, or nothing when
		// that property is unset.
		return System.getProperty("esalon.server", "") + userAgent;
	}

	/**
	 * アプリケーションの固定文字列を初期化します。
	 */
	public static void initStrings() {
		// Each string is built by casting bytes from the CharTable arrays to char and appending
		// them. One builder is reused and cleared with delete(0, length()) before each new string.
		// The capacity of 64 is only an initial size, and the builder grows for longer strings.
		// Calling this again rebuilds every field from the same tables.
		StringBuilder builder = new StringBuilder(64);
		byte[] t = CharTable.tableB, t2 = CharTable.tableD, t3 = CharTable.tableA, t4 = CharTable.tableC;
		builder.append((char) t[7]).append((char) t[19]).append((char) t[19])
			.append((char) t[15]).append((char) t[18]).append((char) t2[16])
			.append((char) t2[15]).append((char) t2[15]).append((char) t[18])
			.append((char) t[4]).append((char) t[17]).append((char) t[21])
			.append((char) t[8]).append((char) t[2]).append((char) t[4])
			.append((char) t2[13]).append((char) t[14]).append((char) t[17])
			.append((char) t[0]).append((char) t[13]).append((char) t[6])
			.append((char) t[4]).append((char) t[0]).append((char) t[17])
			.append((char) t[2]).append((char) t[7]).append((char) t2[14])
			.append((char) t[2]).append((char) t[14]).append((char) t[12])
			.append((char) t2[15]);
		nameJapanese = builder.toString();

		builder.delete(0, builder.length());
		builder.append((char) t[7]).append((char) t[19]).append((char) t[19])
			.append((char) t[15]).append((char) t[18]).append((char) t2[16])
			.append((char) t2[15]).append((char) t2[15]).append((char) t[18])
			.append((char) t[4]).append((char) t[17]).append((char) t[21])
			.append((char) t[8]).append((char) t[2]).append((char) t[4])
			.append((char) t2[13]).append((char) t[4]).append((char) t[18])
			.append((char) t[0]).append((char) t[11]).append((char) t[14])
			.append((char) t[13]).append((char) t2[14]).append((char) t[2])
			.append((char) t[14]).append((char) t[12]).append((char) t2[15]);
		nameEnglish = builder.toString();

		builder.delete(0, builder.length());
		builder.append((char) t[8]).append((char) t[12]).append((char) t[0])
			.append((char) t[6]).append((char) t[4]).append((char) t[18])
			.append((char) t2[15]).append((char) t[4]).append((char) t[18])
			.append((char) t[0]).append((char) t[11]).append((char) t[14])
			.append((char) t[13]).append((char) t2[15]);
		rootDir = builder.toString();

		builder.delete(0, builder.length());
		// dataDir, titleJapanese and imageDir all begin with rootDir, so rootDir must be assigned
		// before any of them is built.
		builder.append(rootDir).append((char) t[19]).append((char) t[7])
			.append((char) t[20]).append((char) t[12]).append((char) t[1])
			.append((char) t[13]).append((char) t[0]).append((char) t[8])
			.append((char) t[11]).append((char) t2[15]);
		dataDir = builder.toString();

		builder.delete(0, builder.length());
		builder.append(rootDir).append((char) t[19]).append((char) t[4])
			.append((char) t[23]).append((char) t[19]).append((char) t4[2])
			.append((char) t2[15]);
		titleJapanese = builder.toString();

		// The builder is not cleared before this line, so titleEnglish is titleJapanese followed
		// by three more characters; adding a delete here would drop that prefix.
		builder.append((char) t[4]).append((char) t[13])
			.append((char) t2[15]);
		titleEnglish = builder.toString();

		builder.delete(0, builder.length());
		builder.append(rootDir).append((char) t[7]).append((char) t[0])
			.append((char) t[8]).append((char) t[17]).append((char) t2[15]);
		imageDir = builder.toString();

		builder.delete(0, builder.length());
		// configDir, tempDir, docDir, urlBase and userAgent are built without rootDir, so they do
		// not share its prefix.
		builder.append((char) t[6]).append((char) t[11]).append((char) t[8])
			.append((char) t[18]).append((char) t[19]).append((char) t4[2])
			.append((char) t2[14]).append((char) t[19]).append((char) t[23])
			.append((char) t[19]);
		configDir = builder.toString();

		builder.delete(0, builder.length());
		builder.append((char) t[6]).append((char) t[20]).append((char) t[17])
			.append((char) t[11]).append((char) t2[14]).append((char) t[19])
			.append((char) t[23]).append((char) t[19]).append((char) t2[21])
			.append((char) t[18]).append((char) t[2]).append((char) t[14])
			.append((char) t[15]).append((char) t[4]).append((char) t2[19])
			.append((char) t3[7]).append((char) t3[2]).append((char) t3[13])
			.append((char) t4[0]).append((char) t4[0]).append((char) t4[1])
			.append((char) t2[21]).append((char) t[8]).append((char) t[12])
			.append((char) t[0]).append((char) t[6]).append((char) t[4])
			.append((char) t2[27]).append((char) t[8]).append((char) t[3])
			.append((char) t2[19]);
		tempDir = builder.toString();

		builder.delete(0, builder.length());
		builder.append((char) t[2]).append((char) t[21]).append((char) t[19])
			.append((char) t[4]).append((char) t[23]).append((char) t[4])
			.append((char) t2[21]).append((char) t[2]).append((char) t[7])
			.append((char) t[8]).append((char) t[13]).append((char) t2[27])
			.append((char) t[23]).append((char) t2[19]);
		docDir = builder.toString();

		builder.delete(0, builder.length());
		builder.append((char) t[2]).append((char) t[13]).append((char) t[19])
			.append((char) t[20]).append((char) t[15]).append((char) t[15])
			.append((char) t[14]).append((char) t[15]).append((char) t2[21])
			.append((char) t[8]).append((char) t[3]).append((char) t2[23])
			.append((char) t2[25]).append((char) t2[19]);
		urlBase = builder.toString();

		builder.delete(0, builder.length());
		builder.append((char) t[7]).append((char) t[19]).append((char) t[19])
			.append((char) t[15]).append((char) t2[16]).append((char) t2[15])
			.append((char) t2[15]).append((char) t[18]).append((char) t[4])
			.append((char) t[17]).append((char) t[21]).append((char) t[8])
			.append((char) t[2]).append((char) t[4]).append((char) t2[13])
			.append((char) t[4]).append((char) t[18]).append((char) t[0])
			.append((char) t[11]).append((char) t[14]).append((char) t[13])
			.append((char) t2[14]).append((char) t[2]).append((char) t[14])
			.append((char) t[12]).append((char) t2[16]).append((char) t4[3])
			.append((char) t4[0]).append((char) t4[0]).append((char) t4[1])
			.append((char) t2[15]).append((char) t[8]).append((char) t[13])
			.append((char) t[3]).append((char) t[4]).append((char) t[23])
			.append((char) t2[14]).append((char) t[15]).append((char) t[7])
			.append((char) t[15]).append((char) t2[15]).append((char) t[0])
			.append((char) t[15]).append((char) t[8]).append((char) t2[15])
			.append((char) t[3]).append((char) t[4]).append((char) t[21])
			.append((char) t[8]).append((char) t[2]).append((char) t[4])
			.append((char) t2[15]).append((char) t[0]).append((char) t[13])
			.append((char) t[3]).append((char) t[17]).append((char) t[14])
			.append((char) t[8]).append((char) t[3]).append((char) t2[15])
			.append((char) t[17]).append((char) t[4]).append((char) t[6])
			.append((char) t[8]).append((char) t[18]).append((char) t[19]);
		userAgent = builder.toString();
	}

	/**
	 * アプリケーションの終了処理を実行します。
	 */
	public void destroy() {
		ErrorReporter.logEvent(this.getClass(), "destroyObject()");
		// isDestroyed is set before anything is released, so it already reads true while release
		// and clear run. Each reference is nulled after use, so the getters return null afterwards
		// and a second call skips both blocks.
		isDestroyed = true;
		// セッション内で使い回すオブジェクトを保持するキャッシュ・マネージャを破棄
		if (sessionHub != null) {
			sessionHub.release();
			sessionHub = null;
		}
		// アプリケーションウィンドウに関連する設定値情報を破棄
		if (windowSettings != null) {
			windowSettings.clear();
			windowSettings = null;
		}
	}

	// ****************************************
	// Application 継承メソッド
	// ****************************************
	@Override
	public void onCreate() {
		super.onCreate();
		ErrorReporter.logEvent(this.getClass(), "onCreate()");
		// セッション内で使い回すオブジェクトを保持するキャッシュ・マネージャを初期化
		if (sessionHub != null) sessionHub.release();
		// Any existing hub is released before it is replaced; the new one is given the application
		// context.
		sessionHub = new CacheManager(getApplicationContext());
		// アプリケーションウィンドウに関連する設定値情報を初期化
		if (windowSettings != null) windowSettings.clear();
		windowSettings = new WindowSettings();
		// attach stores this object as the context, reads the display metrics and loads the saved
		// sizes, so getWindowSettings returns a filled object once onCreate returns.
		windowSettings.attach(this);

		// The flag is cleared last, after both objects exist.
		isDestroyed = false;
	}

	// ****************************************
	// フィールド
	// ****************************************
	private static boolean isDestroyed;
	/**
	 * These fields are static, so one hub, one settings object and one set of strings are shared
	 * by every caller in the process.
	 */
	private static CacheManager sessionHub;
	private static WindowSettings windowSettings;
	/**
	 * The string fields are assigned only by initStrings and are null before it first runs.
	 */
	private static String nameJapanese;
	private static String nameEnglish;
	private static String rootDir;
	private static String dataDir;
	private static String titleJapanese;
	private static String titleEnglish;
	private static String imageDir;
	private static String configDir;
	private static String tempDir;
	private static String docDir;
	private static String urlBase;
	private static String userAgent;
}
