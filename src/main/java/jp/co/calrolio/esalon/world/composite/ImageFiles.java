/*
 * Maps numeric file categories to folders, file names and extensions for the app's images, text
 * files and database, and adds helpers to scale bitmaps, read text, copy, rename and delete files,
 * and list folders. Paths are built by fullPath, which joins resolveDir with fileName. resolveDir
 * picks a base folder (external storage when isExternalType matches, otherwise internalBase) and
 * adds subDirPath. fileName takes its extension from fileExtension. init must run before internal
 * paths are built, because it sets the shared static fields internalBase and dirPrefix from a
 * folder created by Context.getDir; release clears them. Most helpers log failures through
 * ErrorReporter and return null or false, while copyFile and the category lookups throw.
 */
package jp.co.calrolio.esalon.world.composite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

/**
 * 画像ファイル管理
 * <p>
 */
public class ImageFiles {
    private static String packageName;
    /**
     * Text that getDir puts in front of the requested folder name, found by init, so that paths
     * built here match the folders that getDir creates in checkAlbumDirs; it is "" when no such
     * text is found.
     */
    private static String dirPrefix;
    /**
     * Parent folder of the folders created by Context.getDir, set by init; it is the base for
     * every category that isExternalType rejects.
     */
    private static String internalBase;

    /**
    * Bitmapの倍率変更
    * <p>
    * 
    * @param bitmap 変更前Bitmap
    * @param widthRate 横幅変更倍率
    * @param heightRate 高さ変更倍率
    * @return 変更後Bitmap
    */
    public static Bitmap scaleBitmap(Bitmap bitmap, float widthRate, float heightRate) {
        // When neither rate is positive there is nothing to scale to, so null is returned, the
        // same as for a failure.
        if (widthRate <= 0 && heightRate <= 0) {
            return null;
        }

        // A rate of zero or less copies the other rate, which keeps the aspect ratio; for example
        // rates 0.5 and 0 both become 0.5.
        if (widthRate <= 0) {
            widthRate = heightRate;
        } else if (heightRate <= 0) {
            heightRate = widthRate;
        }

        Bitmap scaledBmp = null;

        try {
            Matrix mat = new Matrix();
            mat.postScale(widthRate, heightRate);

            // The source is taken whole, from (0,0) to its full width and height, and the matrix
            // scales it; the filter flag true smooths the result when it is resized.
            scaledBmp = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);

        } catch (Exception e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is not an Exception, so it needs its own catch to reach the null
            // return for large bitmaps.
            ErrorReporter.logException(null, e);
            return null;
        }

        return scaledBmp;
    }

    /**
    * Bitmapの拡大・縮小
    * <p>
    * 
    * @param bitmap 変更前Bitmap
    * @param afterWidth 変更後横幅
    * @param afterHeight 変更後高さ
    * @return 変更後Bitmap
    */
    public static Bitmap scaleBitmap(Bitmap bitmap, int afterWidth, int afterHeight) {
        // 拡大率を求める
        float widthRate = (float) afterWidth / bitmap.getWidth();
        // The rates are target size divided by current size, so bitmap must not be null (getWidth
        // is called outside any try). Example: for a 480x360 bitmap with afterWidth 120 and
        // afterHeight 0, widthRate is 0.25 and heightRate is 0. The float overload then uses 0.25
        // for both, which gives 120x90.
        float heightRate = (float) afterHeight / bitmap.getHeight();

        // 変換処理
        return scaleBitmap(bitmap, widthRate, heightRate);
    }

    /**
    * テキストファイルに記述された矩形情報を読み取る。
    * <p>
    * テキストファイルは1行ごとに矩形領域を特定するための整数が記述されている必要がある。
    * <ul>
    * <li>1行目 : <code>left</code> 表示領域の左上のx座標。
    * <li>2行目 : <code>top</code> 表示領域の左上のy座標。
    * <li>3行目 : <code>right</code> 表示領域の右下のx座標。
    * <li>4行目 : <code>bottom</code> 表示領域の右下のy座標。
    * </ul>
    * 必ずしも全てが明記されている必要はない。
    * 
    * @param filePath テキストファイルのフルパス
    * @return 矩形
    */
    public static Rect readRect(String filePath) {
        BufferedReader textFile = null;
        String line;
        Rect bounds = new Rect();
        String token;

        try {
            // Reads up to four lines in the order left, top, right, bottom and ignores any further
            // lines; it returns null for a missing file.
            textFile = new BufferedReader(new FileReader(filePath));

            // 1行ずつ読み込む。行がなければ既定値を使う
            line = textFile.readLine();
            token = line;
            if (token == null) {
                // A missing first or second line counts as 0; reaching end of file keeps readLine
                // returning null, so every later line also falls back to its default.
                token = "0";
            }
            bounds.left = Integer.parseInt(token);

            line = textFile.readLine();
            token = line;
            if (token == null) {
                token = "0";
            }
            bounds.top = Integer.parseInt(token);

            line = textFile.readLine();
            token = line;
            if (token == null) {
                // A missing right becomes left+1 and a missing bottom becomes top+1, so the
                // rectangle is never empty. Example: a file holding only "10" and "20" gives left
                // 10, top 20, right 11, bottom 21; an empty file gives (0,0,1,1).
                token = String.valueOf(bounds.left + 1);
            }
            bounds.right = Integer.parseInt(token);

            line = textFile.readLine();
            token = line;
            if (token == null) {
                token = String.valueOf(bounds.top + 1);
            }
            bounds.bottom = Integer.parseInt(token);

            return bounds;
        } catch (FileNotFoundException e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (IOException e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (Exception e) {
            // A line that is not a plain integer, including a blank line or one with spaces, makes
            // parseInt throw NumberFormatException, which lands here, so the whole result is null
            // rather than a partly filled Rect.
            ErrorReporter.logException(null, e);
            return null;
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
            return null;
        } finally {
            // The reader is closed on every path, including the early null returns; a failure
            // while closing is ignored because the result is already decided.
            if (textFile != null) {
                try {
                    textFile.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }
    }

    /**
     * ファイルの拡張子を返す
     * @param category ファイルカテゴリ
     * @return 拡張子文字列
     * @throws Exception 未知のカテゴリの場合
     */
    public static String fileExtension(int category) throws Exception {
        String extension;

        // Categories listed here must match those handled in fileName and subDirPath for fullPath
        // to work. Directory-only categories such as 510 to 590 have no extension and fall to the
        // default.
        switch(category) {
        // JPEG画像
        case 100:
        case 101:
        case 110:
        case 120:
        case 121:
        case 122:
        case 201:
        case 202:
        case 203:
        case 211:
        case 310:
        case 311:
        case 312:
        case 313:
        case 314:
        case 315:
        case 316:
        case 317:
        case 322:
        case 400:
            extension = ".jpg";
            break;

        // テキスト
        case 0:
        case 111:
        case 123:
        case 301:
        case 318:
        case 319:
        case 320:
        case 321:
        case 490:
            extension = ".txt";
            break;

        // データベース
        case 200:
            extension = ".db";
            break;

        // PNG画像
        case 300:
            extension = ".png";
            break;

        default:
            // An unknown category throws a bare Exception with no message, which the callers that
            // catch Exception turn into null or false.
            throw new Exception();
        }

        return extension;
    }
    
    /**
     * ファイルのフルパスを返す
     * <p>
     * ファイル名ではなく、ディレクトリ名や拡張子の解析をしてくれる。
     * 
     * @param category ファイルカテゴリ
     * @param name 名前
     * @return String
     * @throws Exception 未知のカテゴリの場合
     */
    public static String fullPath(int category, String name) throws Exception {
        // Both lookups must know the category; otherwise the Exception propagates. Example:
        // fullPath(310, "h1") gives internalBase + "/" + dirPrefix + "dl_detail/h1/front.jpg".
        String dir = resolveDir(category, name);
        String fname = fileName(category, name);
        return dir + "/" + fname;
    }

    /**
     * @param tmpFile 入力ファイル
     * @return contentType (常に image/jpeg)
     */
    public static String contentType(File tmpFile) {
        // The file argument is not examined; every call returns the same JPEG type.
        return "image/jpeg";
    }
    
    /**
     * 未使用の名前を新しく取得する。
     * <p>ユニークな名前とは 
     * <code>[ch]yyyyMMddkkmmss_nnn</code> の形の名前
     * @param ch プレフィックス
     * @param targetDir ターゲットディレクトリ
     * @param modelDir モデルディレクトリ
     * @return String
     */
    private static String uniqueName(String ch, String targetDir, String modelDir) {
        // Returns null unless targetDir exists and, when modelDir is given, modelDir exists too.
        if (targetDir == null) {
            return null;
        }
        if (!new File(targetDir).exists()) {
            return null;
        }
        if (modelDir != null) {
            if (!new File(modelDir).exists()) {
                return null;
            }
        }

        // Only the time of day down to the second varies between calls, so names made in the same
        // second differ only by the counter added below.
        String yyyymmdd = DateFormat.format("yyyyMMddkkmmss", new Date(System.currentTimeMillis())).toString();
        String nnn;
        String base;
        // Tries the suffixes _000 to _999 in order and returns the first free one, so the first
        // name in a given second ends in _000.
        for (int n = 0; n < 1000; n++) {
            nnn = String.format("%03d", n);
            base = ch + yyyymmdd + "_" + nnn;
            // The name is checked as an entry without any extension in targetDir, and also in
            // modelDir when one is given, so that the same name can become a folder in both places
            // without a clash.
            if (!new File(targetDir, base).exists()) {
                if (modelDir == null) {
                    return base;
                }
                if (!new File(modelDir, base).exists()) {
                    return base;
                }
            }
        }

        // Null here means all 1000 suffixes for this second are already taken.
        return null;
    }

    /**
     * 共通ディレクトリを取得
     * @param saveOnExStrage 外部ストレージに保存する場合はtrue
     * @return 共通ディレクトリの絶対パス
     */
    private static String baseDirectory(boolean saveOnExStrage) {
        // External categories go under an "esalon" folder at the root of external storage; this
        // folder is created by checkAlbumDirs through ensureDir.
        if (saveOnExStrage) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
            + "esalon";
        } else {
            // The internal base is the parent of the folders getDir makes, so init must run first.
            // Without it the path would contain "null".
            return ImageFiles.internalBase;
        }
    }

    /**
     * 作業用・ダウンロード用ディレクトリの中身を消す
     * 
     */
    public static void deleteAlbumDirs() {
        // Passing false to deleteRecursive empties each working and download folder but keeps the
        // folder itself. my_album_t, my_album_m and comp_album are not touched here.
        String base;
        try {
            base = ImageFiles.baseDirectory(false);
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
            return;
        }
        // 自分のアルバムの作業ディレクトリ
        ImageFiles.deleteRecursive(base + "/" + ImageFiles.dirPrefix + "my_album_w", false);
        // 合成写真の作業ディレクトリ
        ImageFiles.deleteRecursive(base + "/" + ImageFiles.dirPrefix + "comp_album_w", false);
        // ヘアーカテゴリディレクトリ
        ImageFiles.deleteRecursive(base + "/" + ImageFiles.dirPrefix + "dl_hair", false);
        // 各ヘアー画像ディレクトリ
        ImageFiles.deleteRecursive(base + "/" + ImageFiles.dirPrefix + "dl_detail", false);
        // CATALOAGディレクトリ
        ImageFiles.deleteRecursive(base + "/" + ImageFiles.dirPrefix + "dl_catalog", false);
    }
    
    /**
     * 初期化
     * @param context コンテキスト
     */
    public static void init(Context context) {
        packageName = context.getPackageName();
        // getDir creates the folder if needed. Only its name and parent are used, to learn how the
        // platform names and places such folders.
        File prefixDir = context.getDir("prefix_survey", Context.MODE_PRIVATE);
        if (prefixDir == null) {
            dirPrefix = "";
            return;
        }
        // internalBase is set only when getDir returned a folder, so after the early return above
        // it keeps its earlier value.
        internalBase = prefixDir.getParent();
        String name = prefixDir.getName();
        // Whatever precedes "prefix_survey" in the created folder's name becomes the prefix; for a
        // folder named "p_prefix_survey", pos is 2 and dirPrefix is "p_". When pos is -1 (not
        // found) or 0 (nothing in front), the prefix is "".
        int pos = name.indexOf("prefix_survey");
        if (pos <= 0) {
            dirPrefix = "";
        } else {
            dirPrefix = name.substring(0, pos);
        }
        return;
    }

    /**
     * 終了処理。init で設定した値を消す
     */
    public static void release() {
        // After this call init must run again before any path is built from dirPrefix or
        // internalBase.
        packageName = null;
        dirPrefix = null;
        internalBase = null;
    }

    /**
     * ファイルのコピー
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel srcChannel = null;
        FileChannel destChannel = null;
        try {
            // If opening the destination throws, the source channel is already assigned and is
            // still closed in finally. Errors are thrown to the caller, unlike in most methods
            // here.
            srcChannel = new FileInputStream(sourceFile).getChannel();
            destChannel = new FileOutputStream(destFile).getChannel();
            // The destination stream truncates any existing file, so the copy replaces it; the
            // whole source length, starting at offset 0, is requested in one transfer.
            srcChannel.transferTo(0, srcChannel.size(), destChannel);
        } finally {
            if (srcChannel != null) {
                srcChannel.close();
            }
            if (destChannel != null) {
                destChannel.close();
            }
        }
    }
    
    /**
     * ファイルのコピー
     */
    public static void copyFile(String srcFilePath, String destFilePath) throws IOException {
        ImageFiles.copyFile(new File(srcFilePath), new File(destFilePath));
    }
    
    /**
     * ファイルの存在を調べる.
     * @param category ファイルカテゴリ
     * @param isFullPathName ファイルのフルパスを調べるならtrue、ディレクトリだけを調べるならfalse
     * @param name 名前
     * @return 有無
     */
    public static boolean fileExists(int category, boolean isFullPathName, String name) {
        try {
            // With isFullPathName false only the folder from resolveDir is checked, which also
            // suits the directory-only categories that fullPath rejects; an unknown category is
            // logged and reported as false.
            String path = isFullPathName ? ImageFiles.fullPath(category, name) : ImageFiles.resolveDir(category, name);
            return new File(path).exists();
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
            return false;
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
            return false;
        }
    }
    
    /**
     * ディレクトリ構成の調整。
     * @param file ファイルまたはディレクトリ, an absolute path
     * @param isFile file がファイルを表す場合にtrue, ディレクトリを表す場合にfalse.
     * @return エラーがなければtrue
     */
    public static boolean ensureDir(File file, boolean isFile) {
        File dir;
        // For a file path only its parent folder is created, so the file itself is never made
        // here.
        if (isFile) {
            dir = file.getParentFile();
        } else {
            dir = file;
        }
        // もしなければ作成する
        if (dir.exists()) {
            return true;
        } else {
            // mkdirs also creates any missing parent folders and returns false if the folder could
            // not be made.
            return dir.mkdirs();
        }
    }
    
    /**
     * 画像のリサイズ＆変換
     *        inputFile: 入力ファイルのパス, full path name.
     *        outputFile: 出力ファイルのパス, full path name.
     *        width または height が0以下の時にはもう一方の倍率でアスペクトを保って変換.
     *        compressFormat: 出力フォーマット
      */
    public static boolean saveScaledImage(String inputFile, String outputFile, int width, int height, Bitmap.CompressFormat compressFormat) {
        BufferedInputStream bis = null;
        BufferedOutputStream out = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(inputFile));
            // If decoding fails, decodeStream gives null and the int scaleBitmap throws on
            // getWidth. That error is caught below before the output file is opened.
            Bitmap bitmap = scaleBitmap(BitmapFactory.decodeStream(bis), width, height);
            // The output is opened only after a bitmap is ready. If scaling returned null (for
            // example, width and height both zero or less), compress throws and false is returned.
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            // Quality 100 asks for the least lossy output; PNG ignores the quality value.
            bitmap.compress(compressFormat, 100, out);
            return true;
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    // どうしようもない
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // どうしようもない
                }
            }
        }
        // Reached only through one of the catch blocks, since the successful path returns true
        // inside the try.
        return false;
    }
    
    /**
     * ディレクトリ構成の調整。
     * @param dirName ディレクトリ, an absolute path
     * @param isFile パスがファイルを表す（親ディレクトリのみ生成する）場合にtrue, 名前がディレクトリを表す場合にfalse
     * @return エラーがなければtrue
     */
    public static boolean ensureDir(String dirName, boolean isFile) {
        File file = new File(dirName);
        // もしなければ作成する
        return ImageFiles.ensureDir(file, isFile);
    }
    
    /**
     * Sort a string ArrayList.
     * @param list The ArrayList. Cleared on failure.
     * @param ascending natural order if true, reverse ordered if false
     * @return true if sorted
     */
    private static boolean sortList(ArrayList list, boolean ascending) {
        try {
            // The elements must be mutually comparable with their natural ordering; reverseOrder
            // flips that ordering for descending sorts.
            if (ascending) {
                Collections.sort(list);
            } else {
                Collections.sort(list, Collections.reverseOrder());
            }
            return true;
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
        }
        // On failure the list is emptied so that a caller does not use a half-sorted list. A null
        // list makes Collections.sort throw, which is logged and returns false.
        if (list != null) {
            list.clear();
        }
        return false;
    }
    
    /**
     * 未使用の一時プレフィックス付き名前を新しく取得する
     * とは 
     * <code>Tyyyymmdd_nnn</code> の形の名前
     * @return String
     */
    public static String newTempName() {
        String targetDir;
        String modelDir;
        try {
            // 取り込みターゲット・モデルのディレクトリ
            targetDir = resolveDir(510, null);
            modelDir = resolveDir(520, null);
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
            return null;
        }
        // The temporary name must be free both in the capture-target folder (510, my_album_t) and
        // in the model folder (520, my_album_m), and it is checked with no extension. This fits
        // categories 100 and 110, which place fname as a subfolder of those folders.
        return uniqueName("T", targetDir, modelDir);
    }
    
    /**
     * ファイルのあるディレクトリのフルパスを返す
     * @param category ファイルカテゴリ
     * @param fname ファイル名
     * @return String
     * @throws Exception 未知のカテゴリの場合
     */
    public static String resolveDir(int category, String fname) throws Exception {
        // 外部ストレージに保存する種別かどうかで基準ディレクトリを切り替える
        String baseDir = baseDirectory(isExternalType(category));
        // internalBase comes from init, so for internal categories init must have run; a null base
        // makes length() throw, and callers such as fileExists turn that into false.
        String subDir = subDirPath(category, fname);
        // Joins the parts with "/" only when both are non-empty. Example: category 590 has subDir
        // "", so the result is the external base alone; category 310 with fname "h1" gives base +
        // "/" + dirPrefix + "dl_detail/h1".
        if (baseDir.length() == 0) {
            return subDir;
        } else if (subDir.length() == 0) {
            return baseDir;
        } else {
            return baseDir + "/" + subDir;
        }
    }

    /**
     * テキストファイルを読み込んで文字列として返す
     * @param file_path テキストファイルパス
     * @return 文字列
     */
    public static String readText(String file_path) {
        BufferedReader myText = null;
        StringBuffer sb;
        String line;

        try {
            // The existing comment covers a missing file, which is returned as "" without logging;
            // an empty file also gives "".
            myText = new BufferedReader(new FileReader(file_path));
            sb = new StringBuffer();
            do {
                // 1行読み込む
                line = myText.readLine();

                // EOFになったら終了
                if (line == null) {
                    break;
                }

                sb.append(line);
                // Every line, including the last, is followed by "\n", and readLine has already
                // removed the original terminators. A file holding "a\r\nb" therefore comes back
                // as "a\nb\n".
                sb.append("\n");
            } while (true);

            return sb.toString();
        } catch (FileNotFoundException e) {
            // ファイルが無い場合は長さ0の文字列を返す
            return new String();
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (IOException e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
            return null;
        } finally {
            if (myText != null) {
                try {
                    myText.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }
    }

    /**
     * 重複しないファイル名を生成する
     * <p>
     * <code>[prefix]yyyyMMddkkmmss_nnn</code> の形の名前
     * @param prefix プレフィックス
     * @param extension 拡張子
     * @param parentDir 親ディレクトリ
     * @return String
     */
    private static String uniqueNameIn(String prefix, String extension, String parentDir) {
        // Any null argument, or a parentDir that does not exist, returns null before any name is
        // tried.
        if (prefix == null) {
            return null;
        }
        if (extension == null) {
            return null;
        }
        if (parentDir == null) {
            return null;
        }
        if (!new File(parentDir).exists()) {
            return null;
        }

        String yyyymmdd = DateFormat.format("yyyyMMddkkmmss", new Date(System.currentTimeMillis())).toString();
        String nnn;
        String base;
        for (int n = 0; n < 1000; n++) {
            nnn = String.format("%03d", n);
            base = prefix + yyyymmdd + "_" + nnn;
            // Unlike uniqueName, the check includes the extension, but the returned base leaves it
            // out. With extension ".jpg", "C…_000" is returned when "C…_000.jpg" is absent.
            if (!new File(parentDir, base + extension).exists()) {
                return base;
            }
        }

        return null;
    }

    /**
     * サブディレクトリ一覧を得る
     * @param targetDir ディレクトリ
     * @return ディレクトリ名(short)一覧
     */
    public static ArrayList listSubdirs(File targetDir) {
        // Returns null for a missing path or a plain file, and null when listFiles cannot list the
        // folder. Only the short names of child folders are collected; plain files are skipped,
        // and the order is whatever listFiles returns.
        if (targetDir.exists() && targetDir.isDirectory()) {
            ArrayList result = null;
            try {
                result = new ArrayList();
                File[] childs = targetDir.listFiles();
                if (childs == null) {
                    return null;
                }
                for (File cand : childs) {
                    if (cand.isDirectory()) {
                        result.add(cand.getName());
                    }
                }
                return result;
            } catch (Exception e) {
                ErrorReporter.logException(null, e);
            } catch (OutOfMemoryError e) {
                ErrorReporter.logException(null, e);
            }
            // On an exception the partly filled list is dropped, so the method returns null rather
            // than an incomplete list.
            if (result != null) {
                result.clear();
                result = null;
            }
            return result;
        }
        return null;
    }

    /**
     * 外部ストレージに保存する種別かどうか
     * @param category ファイル種別
     * @return true if stored on external storage
     */
    private static boolean isExternalType(int category) {
        // Only categories 400 and 590 resolve under external storage; every other category,
        // including unknown ones, resolves under internalBase.
        switch(category) {
        case 400:
        case 590:
            return true;
        default:
            return false;
        }
    }

    /**
     * アルバム用ディレクトリを用意し、外部ストレージの共通ディレクトリを作成する
     * @param context コンテキスト
     * @return true or false
     */
    public static boolean checkAlbumDirs(Context context) {
        boolean bResult = false;
        File dir = null;
        // Empties the working and download folders first, then makes sure each internal folder
        // exists through getDir. It relies on init having set internalBase and dirPrefix so that
        // the delete paths match.
        ImageFiles.deleteAlbumDirs();

        // Each getDir must return a folder before the next one is tried; the first null leaves
        // bResult false and skips the rest, including the external folder.
        dir = context.getDir("my_album_t", Context.MODE_PRIVATE);
        if (dir != null) {
            dir = context.getDir("my_album_m", Context.MODE_PRIVATE);
            if (dir != null) {
                dir = context.getDir("my_album_w", Context.MODE_PRIVATE);
                if (dir != null) {
                    dir = context.getDir("comp_album", Context.MODE_PRIVATE);
                    if (dir != null) {
                        dir = context.getDir("comp_album_w", Context.MODE_PRIVATE);
                        if (dir != null) {

                            dir = context.getDir("dl_hair", Context.MODE_PRIVATE);
                            if (dir != null) {
                                dir = context.getDir("dl_detail", Context.MODE_PRIVATE);
                                if (dir != null) {
                                    dir = context.getDir("dl_catalog", Context.MODE_PRIVATE);
                                    if (dir != null) {
                                        try {
                                            // The external "esalon" folder is the last step.
                                            // Success requires that it exists already or that
                                            // mkdirs creates it.
                                            if (ensureDir(ImageFiles.baseDirectory(true), false)) {
                                                bResult = true;
                                            }
                                        } catch (Exception e) {
                                            ErrorReporter.logException(null, e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * 再帰的にファイルやディレクトリを削除する
     * @param dir 削除する一連のファイル、または単独ファイル
     * @param bDeleteMyself 削除対象がディレクトリである場合、ディレクトリ自身も削除するならtrue、中身だけ削除するならfalse
     * @return 成否
     */
    public static boolean deleteRecursive(File dir, boolean bDeleteMyself) {
        // 指定されたディレクトリが存在しない場合はなにもしない
        if (!dir.exists()) {
            return true;
        }
        // 指定されたディレクトリが単一ファイルの場合は必ずここで削除処理
        if (dir.isFile()) {
            return dir.delete();
        }
        // ここから先はディレクトリのみ
        // 下位の一覧が取得できない場合の処理
        File[] files = dir.listFiles();
        // When a folder's children cannot be listed, the folder itself is deleted even if
        // bDeleteMyself is false, and the result of that delete is returned.
        if (files == null) {
            return dir.delete();
        }
        // 下位ファイル、ディレクトリがある場合の処理
        for (int i = 0; i < files.length; i++) {
            // Children are always deleted together with their own folders. The loop stops at the
            // first failure, so later children stay in place and false is returned.
            boolean deleteResult = deleteRecursive(files[i], true);
            if (deleteResult == false) {
                return false;
            }
        }
        // The top-level folder is removed only on request; otherwise an emptied folder counts as
        // success.
        return (bDeleteMyself) ? dir.delete() : true;
    }

    /**
     * ファイルのリネーム
     * <p>例外や OutOfMemoryError は記録して false を返す。
     * @param srcFilePath 元のファイル名
     * @param destFilePath 変更後のファイル名
     * @return 成否
     */
    public static boolean renameFile(String srcFilePath, String destFilePath) {
        try {
            // renameTo reports failure by returning false, so a false here can mean a failed
            // rename as well as a caught error.
            return new File(srcFilePath).renameTo(new File(destFilePath));
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
            return false;
        } catch(OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
            return false;
        }
    }

    /**
     * 再帰的にファイルやディレクトリを削除する
     * @param pathName 削除する一連のファイル、または単独ファイル
     * @param bDeleteMyself 削除対象がディレクトリである場合、ディレクトリ自身も削除するならtrue、中身だけ削除するならfalse
     * @return 成否
     */
    public static boolean deleteRecursive(String pathName, boolean bDeleteMyself) {
        return ImageFiles.deleteRecursive(new File(pathName), bDeleteMyself);
    }
    
    /**
     * 未使用の名前を新しく取得する。
     * <p>ユニークな名前とは 
     * <code>CyyyyMMddkkmmss_nnn</code> の形の名前
     * @return 新しく生成された名前
     */
    public static String newCompName() {
        String targetDir;
        try {
            // 合成写真アルバムのディレクトリ
            targetDir = ImageFiles.resolveDir(540, null);
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
            return null;
        }
        // Only the composite album folder (540, comp_album) is checked, with no model folder. The
        // name fits categories 201 to 203, which place fname as a subfolder of comp_album; it
        // returns, for example, "C" + timestamp + "_000".
        return ImageFiles.uniqueName("C", targetDir, null);
    }
    
    /**
     * ファイル種別ごとのサブディレクトリ名を返す
     * @param category ファイル種別
     * @param fname ファイル名
     * @return String
     * @throws Exception 未知のカテゴリの場合
     */
    public static String subDirPath(int category, String fname) throws Exception {
        String path;
        // Per-item categories add fname as a subfolder, and folder-only categories ignore it. A
        // null fname in a per-item case becomes the text "null" through string concatenation.
        switch(category) {
        // システムディレクトリ
        case 0:
        case 500:
            path = dirPrefix + "system";
            break;

        // 自分のアルバム取り込み画像
        case 100:
        case 101:
            path = dirPrefix + "my_album_t" + "/" + fname;
            break;

        // 自分のアルバムモデル
        case 110:
        case 111:
            path = dirPrefix + "my_album_m" + "/" + fname;
            break;

        // 自分のアルバム作業ディレクトリ
        case 120:
        case 121:
        case 122:
        case 123:
        case 530:
            path = dirPrefix + "my_album_w";
            break;

        // 合成写真アルバム
        case 200:
        case 540:
            path = dirPrefix + "comp_album";
            break;
        case 201:
        case 202:
        case 203:
            path = dirPrefix + "comp_album" + "/" + fname;
            break;

        // 合成写真アルバム作業ディレクトリ
        case 211:
        case 550:
            path = dirPrefix + "comp_album_w";
            break;

        // ヘアー関係のデータ
        case 300:
        case 301:
            path = dirPrefix + "dl_hair" + "/" + fname;
            break;

        // ヘアー詳細のデータ
        case 310:
        case 311:
        case 312:
        case 313:
        case 314:
        case 315:
        case 316:
        case 317:
        case 318:
        case 319:
            path = dirPrefix + "dl_detail" + "/" + fname;
            break;

        // CATALOGのディレクトリ
        case 320:
        case 321:
        case 322:
        case 580:
            path = dirPrefix + "dl_catalog";
            break;

        // 共通ディレクトリ直下
        case 400:
        case 490:
        case 590:
            // These categories sit directly in the base folder, so resolveDir returns the base
            // without a trailing "/".
            path = "";
            break;

        // The 5xx categories name whole folders only; fileExtension has no case for them, so they
        // work with resolveDir but not with fullPath or fileName.
        case 510:
            path = dirPrefix + "my_album_t";
            break;
        case 520:
            path = dirPrefix + "my_album_m";
            break;
        case 560:
            path = dirPrefix + "dl_hair";
            break;
        case 570:
            path = dirPrefix + "dl_detail";
            break;
        default:
            throw new Exception();
        }
        return path;
    }
    
    /**
     * File から拡張子を除いたbasenameを取り出す.
     * @param file ファイル名
     * @return basename 取り出した basename, 拡張子を持たない場合はファイル名全体を返す.
     *  ファイルでない場合は null.
     */
    public static String fileBaseName(File file) {
        // Only an existing regular file qualifies; a folder or a missing path gives null.
        if ((file == null) || (!file.isFile())) {
            return null;
        }
        // The last dot splits the name. "a.b.jpg" gives "a.b", "readme" gives "readme" whole, and
        // ".hidden" has its dot at index 0, so it gives "".
        int i = file.getName().lastIndexOf('.');
        if (i == -1) {
            return file.getName();
        }
        return file.getName().substring(0, i);
    }

    /**
     * テキストファイルを読み込んで１行目だけを文字列として返す
     * @param file_path テキストファイルパス
     * @return 文字列
     */
    public static String readFirstLine(String file_path) {
        BufferedReader myText = null;

        try {
            myText = new BufferedReader(new FileReader(file_path));

            // 1行読み込む
            String line = myText.readLine();
            // An empty file gives "" instead of null, so null is returned only for logged read
            // errors; the line comes back without its terminator.
            if (line == null) {
                line = new String();
            }

            return line;
        } catch (FileNotFoundException e) {
            // ファイルが無い場合は長さ0の文字列を返す
            return new String();
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (IOException e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
            return null;
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
            return null;
        } finally {
            if (myText != null) {
                try {
                    myText.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }
    }
    
    /**
     * サブディレクトリ一覧を得る
     * @param dirName ディレクトリ
     * @return ディレクトリ名(short)一覧
     */
    public static ArrayList listSubdirs(String dirName) {
        return listSubdirs(new File(dirName));
    }
    
    /**
     * サブディレクトリ一覧を得て、ソートする
     * @param dirName ディレクトリ
     * @param ascending 昇順ならtrue、降順ならfalse
     * @return null を返す場合もある
     */
    public static ArrayList listSubdirsSorted(String dirName, boolean ascending) {
        ArrayList al = listSubdirs(dirName);
        // sortList clears the list when sorting fails, so the folder is read again and returned
        // unsorted. A null from listSubdirs also fails the sort, and the second read gives null
        // again.
        if (!sortList(al, ascending)) {
            return listSubdirs(dirName);
        }
        return al;
    }

    /**
     * 幅120ピクセルのJPEGに縮小して保存する
     * @param inputFile 入力ファイルのパス
     * @param outputFile 出力ファイルのパス
     * @return 成否
     */
    public static boolean saveThumbnail(String inputFile, String outputFile) {
        // Height 0 makes scaleBitmap reuse the width rate. Example: a 640x480 image gets rate
        // 0.1875 on both axes, which gives a 120x90 JPEG.
        return saveScaledImage(inputFile, outputFile, 120, 0, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 外部ストレージの共通ディレクトリで未使用のJPEGファイル名を新しく取得する
     * @return 拡張子を除いた名前、取得できない場合はnull
     */
    public static String newExternalCompName() {
        String base = null;
        try {
            // Category 590 gives the external base folder alone; the check against category 400's
            // ".jpg" extension matches where fullPath(400, name) later puts name + ".jpg".
            String parentDir = resolveDir(590, null);
            // On any failure base stays null, so null is both the "no name" and the "error"
            // result.
            base = uniqueNameIn("C", fileExtension(400), parentDir);
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
        }
        return base;
    }
    
    /**
     * ファイルの名前を生成する
     * @param category ファイルカテゴリ
     * @param fname ファイル名
     * @return String
     * @throws Exception 未知のカテゴリの場合
     */
    public static String fileName(int category, String fname) throws Exception {
        String fileName;
        // The extension is looked up before the switch, so unknown categories throw from
        // fileExtension rather than from the default below.
        String extension = ImageFiles.fileExtension(category);

        switch(category) {
        // テキスト
        case 0:
            fileName = "report" + extension;
            break;
        case 490:
            fileName = "error" + extension;
            break;

        // アルバム取り込みターゲット
        case 100:
        case 120:
            fileName = "target" + extension;
            break;
        // アルバム取り込みターゲットのサムネイル
        case 101:
        case 121:
            fileName = "target_thumbnail" + extension;
            break;
        // アルバム取り込みモデル
        case 110:
        case 122:
        case 111:
        case 123:
            fileName = "mannequin" + extension;
            break;
        // 合成写真アルバムのデータベース
        case 200:
            fileName = "comp_album" + extension;
            break;
        case 201:
            fileName = "composite" + extension;
            break;
        case 202:
            fileName = "composite_thumbnail" + extension;
            break;
        case 203:
            fileName = "composite_hair_thumbnail" + extension;
            break;
        // 名前そのままのファイル
        case 211:
        case 322:
        case 400:
            // These categories use the caller's name as given, with only the extension added.
            fileName = fname + extension;
            break;
        // ヘアー画像とパラメータ
        case 300:
        case 301:
            fileName = "hair" + extension;
            break;

        // ヘアー詳細画像
        case 310:
            fileName = "front" + extension;
            break;
        case 311:
            fileName = "back" + extension;
            break;
        case 312:
            fileName = "right" + extension;
            break;
        case 313:
            fileName = "left" + extension;
            break;
        case 314:
            fileName = "front_thumbnail" + extension;
            break;
        case 315:
            fileName = "back_thumbnail" + extension;
            break;
        case 316:
            fileName = "right_thumbnail" + extension;
            break;
        case 317:
            fileName = "left_thumbnail" + extension;
            break;
        case 318:
            fileName = "text" + extension;
            break;
        case 319:
            fileName = "url" + extension;
            break;
        case 320:
            fileName = "catalog" + extension;
            break;
        case 321:
            fileName = "data_num" + extension;
            break;

        default:
            throw new Exception();
        }
        return fileName;
    }
    
    /**
     * 拡張子つきのパス名を返す
     * @param category ファイルカテゴリ
     * @param fname ファイル名
     * @return パス名
     * @throws Exception 未知のカテゴリの場合
     */
    public static String pathFor(int category, String fname) throws Exception {
        // A null fname becomes "unuse". For the hair, detail and catalog categories listed, the
        // caller's name plus the extension is returned instead of the fixed name: pathFor(310,
        // "x") gives "x.jpg", while fileName(310, "x") gives "front.jpg".
        String name = (fname == null) ? "unuse" : fname;
        switch (category) {
        case 300:
        case 301:
        case 310:
        case 311:
        case 312:
        case 313:
        case 318:
        case 319:
        case 320:
        case 321:
        case 322:
            return name + fileExtension(category);
        default:
            // Other categories use fileName. Categories with fixed names ignore name; for example,
            // 200 gives "comp_album.db", while 211 and 400 use it, giving "unuse.jpg" when fname
            // was null.
            return fileName(category, name);
        }
    }
    
    /**
     * 画像を読み込む
     * @param category ファイルカテゴリ
     * @param imageName ファイル名
     * @return Bitmap
     */
    public static Bitmap loadBitmap(int category, String imageName) {
        Bitmap bitmap = null;
        try {
            // decodeFile gives null when the file is missing or cannot be decoded, and an unknown
            // category is logged; the caller sees null in every failure case.
            bitmap = BitmapFactory.decodeFile(fullPath(category, imageName));
        } catch (Exception e) {
            ErrorReporter.logException(null, e);
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(null, e);
        }
        return bitmap;
    }
}
