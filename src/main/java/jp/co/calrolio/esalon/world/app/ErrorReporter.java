/*
 * Static helpers for error handling. writeCrashLog appends a report to a file whose path comes
 * from ImageFiles.resolveDir; the report holds device details, app version details and the stack
 * trace. showErrorDialog shows a stack trace in an alert. The remaining methods mask an int to 16
 * bits, request garbage collection, or have empty bodies. No state is kept between calls, and
 * writeCrashLog and showErrorDialog catch every Exception and OutOfMemoryError raised inside their
 * try blocks, so those failures never reach the caller.
 */
package jp.co.calrolio.esalon.world.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.composite.ImageFiles;

/**
 * 例外情報のファイルへの記録やヒープメモリの解放など、<br>
 * 共通で利用される静的メソッドが収納されています。
 */
public class ErrorReporter {

    /**
     * 符号無整数のキャスト処理を実行します。
     * @param value 整数値
     * @return 変換後
     */
    public static int toUnsignedShort(int value) {
        // Keeps only the low 16 bits, so the result is always in 0..65535; for example -1 gives
        // 65535 and 70000 gives 4464 (70000 - 65536).
        return value & 0xFFFF;
    }

    /**
     * ヒープメモリ上の不要なデータを解放します。
     */
    public static void collectGarbage() {
        // Requests a collection, then pauses the calling thread about 50 ms; an
        // InterruptedException from the pause is swallowed, so the caller is not told and the
        // thread's interrupted status is left cleared.
        System.gc();
        try {
            Thread.sleep(50);
        } catch (Exception | OutOfMemoryError e) {}
    }

    /**
     * 例外ログ出力用のメソッドです。処理は行いません。
     * @param context コンテキスト
     * @param e 例外インスタンス
     */
    public static void logException(Context context, Throwable e) {}

    /**
     * スタックトレース出力用のメソッドです。処理は行いません。
     * @param clazz トレース対象クラス型
     * @param level 開始位置
     * @param limit 出力件数
     */
    public static void logTrace(Class clazz, int level, int limit) {}

    /**
     * イベント情報出力用のメソッドです。処理は行いません。
     * @param clazz トレース対象クラス型
     * @param eventName イベント名
     */
    public static void logEvent(Class clazz, String eventName) {}

    /**
     * 文字列出力用のメソッドです。処理は行いません。
     * @param tag タグ文字列
     * @param message メッセージ文字列
     */
    public static void logMessage(String tag, String message) {}

    /**
     * 指定された例外情報をクラッシュログファイルに出力します。
     * @param context コンテキスト
     * @param e 例外インスタンス
     */
    public static void writeCrashLog(Context context, Throwable e) {
        // writer stays null until the stream has opened, so the finally block closes only a writer
        // that was actually created.
        PrintWriter writer = null;
        try {
            // The file is opened in append mode (second argument true), so successive reports
            // accumulate in the same file; an exception from resolveDir or from opening the file
            // skips the whole report.
            String filePath = ImageFiles.resolveDir(590, null);
            FileOutputStream fos = new FileOutputStream(filePath, true);
            writer = new PrintWriter(fos);
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy'/'MM'/'dd HH':'mm':'ss");
            writer.println("System Time : " + formatter.format(now));
            writer.println("Android Version : " + Build.VERSION.RELEASE);
            writer.println("Carrier Name : " + Build.BRAND);
            writer.println("Manufacturing Company : " + Build.MANUFACTURER);
            writer.println("Terminal Name : " + Build.MODEL);
            writer.println("Serial No. : " + Build.SERIAL);
            // A null context still produces a report, with placeholder text in place of the
            // Android ID and both version lines.
            if (context == null) {
                writer.println("Android ID : can't get android id.");
            } else {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                writer.println("Android ID : " + androidId);
            }
            writer.println("");
            if (context == null) {
                writer.println("Application VersionCode : can't get version code.");
                writer.println("Application VersionName : can't get version name.");
            } else {
                // getPackageInfo can throw NameNotFoundException; it is caught below, and the
                // lines already printed are still flushed to the file when the writer is closed in
                // finally.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                writer.println("Application VersionCode : " + info.versionCode);
                writer.println("Application VersionName : " + info.versionName);
            }
            writer.println("");
            // A null e throws NullPointerException here, which is swallowed after the header lines
            // have been written.
            e.printStackTrace(writer);
            writer.println("");
        } catch (Exception o) {
        } catch (OutOfMemoryError o) {
        } finally {
            // Closing the PrintWriter flushes its buffer and closes the underlying
            // FileOutputStream; without this the report might never reach the file.
            if (writer != null) writer.close();
        }
    }

    /**
     * 指定された例外情報を警告ダイアログに表示します。
     * @param context コンテキスト
     * @param e 例外インスタンス
     */
    private static void showErrorDialog(Context context, Throwable e) {
        // With a null context nothing is shown and no exception is raised.
        if (context != null) {
            StringWriter s = null;
            PrintWriter p = null;
            try {
                s = new StringWriter();
                p = new PrintWriter(s);
                e.printStackTrace(p);
                // The whole stack trace text becomes the dialog message, and the positive button
                // has no listener, so pressing it only dismisses the dialog.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("デバッグエラー表示");
                alertDialog.setMessage(s.toString());
                alertDialog.setPositiveButton(context.getString(R.string.oai_esalon_msgbutton_ok), null);
                alertDialog.create().show();
            } catch (Exception o) {
            } catch (OutOfMemoryError o) {
            } finally {
                if (s != null) try {s.close();} catch (Exception o) {}
                if (p != null) p.close();
            }
        }
    }
}
