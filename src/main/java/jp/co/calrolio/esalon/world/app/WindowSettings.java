/*
 * Holds the default display's DisplayMetrics and eight window and view sizes that are persisted as
 * ints in the default SharedPreferences. The constructor and clear drop the context and metrics,
 * while clear leaves the size fields unchanged. attach must run before toPixels, which otherwise
 * dereferences null metrics. It must also run before loadSettings or saveSettings, which do
 * nothing without a context.
 */
package jp.co.calrolio.esalon.world.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * アプリケーションが自身で知り得ないシステム／端末から取得できる<br> 既定的な値を管理します。
 */
public class WindowSettings {

    /**
     * コンストラクタ
     */
    public WindowSettings() {
        clear();
    }

    /**
     * 現在のディスプレイ・インスタンスを返します。
     * @return 現在のインスタンス
     */
    private Display getDisplay(Context context) {
        // Looks up the window service from the given context and returns its default display;
        // attach uses it to fill the metrics.
        WindowManager manager = (WindowManager)
            context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay();
    }

    /**
     * 指定値を画面密度に基づいて変換して返します。
     * @param size 変換前の値
     * @return 変更後の値
     */
    public float toPixels(float size) {
        // Multiplies by the density scale factor; for example, density 2.0 turns 16 into 32.0.
        // Throws NullPointerException before attach or after clear, when metrics is null.
        return metrics.density * size;
    }

    /**
     * 保持させているインスタンス参照をすべてクリアします。
     */
    public void clear() {
        context = null;
        metrics = null;
    }

    //****************************************
    // フィールド
    //****************************************

    public int appWindowHeight;
    public int appWindowWidth;
    public int appMainHeight;
    public int appMainWidth;
    public int clientHeight;
    public int clientWidth;
    public int viewHeight;
    public int viewWidth;

    //****************************************
    // フィールド・プライベート
    //****************************************

    Context context;
    /**
     * Filled by attach from the default display; density is the only value toPixels reads from it.
     */
    DisplayMetrics metrics;

    /**
     * 画面情報を取得し、プリファレンスを読み込み
     */
    public void attach(Context context) {
        // context is stored first because getDisplay is passed this.context and loadSettings
        // returns early while context is null.
        this.context = context;
        metrics = new DisplayMetrics();
        getDisplay(this.context).getMetrics(metrics);

        loadSettings();
    }

    /**
     * prefs から各種値を読み込み
     */
    public void loadSettings() {
        if (context != null) {
            SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key yields 0, so on a first run every size is 0; each call overwrites all
            // eight fields.
            appWindowHeight = prefs.getInt("AppWindowHeight", 0);
            appWindowWidth = prefs.getInt("AppWindowWidth", 0);
            appMainHeight = prefs.getInt("AppMainHeight", 0);
            appMainWidth = prefs.getInt("AppMainWidth", 0);
            clientHeight = prefs.getInt("ClientHeight", 0);
            clientWidth = prefs.getInt("ClientWidth", 0);
            viewHeight = prefs.getInt("ViewHeight", 0);
            viewWidth = prefs.getInt("ViewWidth", 0);
        }
    }

    /**
     * prefs に各種値を保存
     */
    public void saveSettings() {
        if (context != null) {
            SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("AppWindowHeight", appWindowHeight);
            editor.putInt("AppWindowWidth", appWindowWidth);
            editor.putInt("AppMainHeight", appMainHeight);
            editor.putInt("AppMainWidth", appMainWidth);
            editor.putInt("ClientHeight", clientHeight);
            editor.putInt("ClientWidth", clientWidth);
            editor.putInt("ViewHeight", viewHeight);
            editor.putInt("ViewWidth", viewWidth);
            // commit writes synchronously and its boolean result is ignored; the keys must match
            // those read in loadSettings for values to round-trip.
            editor.commit();
        }
    }
}
