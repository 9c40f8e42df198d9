/*
 * Downloads up to four page images, a preview text and a detail url for a path, then copies the
 * downloaded pages to thumbnail keys. load clears the temp directory, makes the page folder and
 * starts a PageLoadTask. That task calls loadPages, loadPreview, loadDetail and moveTempFiles in
 * order while each returns -1, all filling one LoadResult. The steps share one code scheme: -1
 * lets the next step run, 25 is treated as a skipped download, 24 is an exception or a download
 * with no readable content, and 27 is an OutOfMemoryError. The listener and task fields are shared
 * with the task, which clears task and reports to listener.
 */
package jp.co.calrolio.esalon.world.composite;

import android.graphics.Bitmap;

import java.io.File;

import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.net.EsalonFileFetcher;

public class PageLoader {
    /**
     * Index i of dataKeys pairs with thumbKeys[i]; getPage and getThumbnail index these arrays
     * directly, so index must be 0 to 3 or they throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] dataKeys = {310, 311, 312, 313};
    private static final int[] thumbKeys = {314, 315, 316, 317};
    /**
     * Read by PageLoadTask on delivery; when null, the result is dropped.
     */
    LoadResultListener listener = null;
    /**
     * Set by load and cleared by the task when it delivers.
     */
    PageLoadTask task = null;

    public PageLoader() {
    }

    /**
     * Downloads page i from key dataKeys[i] into its file and records in flags which pages
     * arrived. A -1 sets the flag, 25 leaves it false and the loop moves on, and any other code
     * ends the run with that code. For example, codes -1, 25, 30 return 30 with only flags[0]
     * true, and page 3 is never tried.
     */
    int loadPages(String path, LoadResult result) {
        int downloadError;
        boolean[] flags = result.flags;
        // All flags are cleared first, so a run that stops early leaves the later pages marked
        // absent.
        result.flags[3] = false;
        flags[2] = false;
        flags[1] = false;
        flags[0] = false;
        EsalonFileFetcher downloader = new EsalonFileFetcher();
        int i = 0;
        while (i < 4) {
            try {
                File dest = new File(ImageFiles.fullPath(dataKeys[i], path));
                String url = ImageFiles.pathFor(dataKeys[i], path);
                downloadError = downloader.downloadImage(dest, url, i);
                switch (downloadError) {
                    case -1:
                        result.flags[i] = true;
                        break;
                    case 25:
                        result.flags[i] = false;
                        break;
                    default:
                        return downloadError;
                }
                i++;
            } catch (Exception error) {
                // An exception stops the loop at the current page with 24, and earlier flags keep
                // their values.
                ErrorReporter.logException(null, error);
                return 24;
            } catch (OutOfMemoryError error) {
                ErrorReporter.logException(null, error);
                return 27;
            }
        }
        return -1;
    }

    /**
     * Downloads the preview resource. A skipped download (25) counts as success and leaves
     * extraText null.
     */
    int loadPreview(String path, LoadResult result) {
        int downloadError;
        result.extraText = null;
        try {
            File dest = new File(ImageFiles.fullPath(318, path));
            String url = ImageFiles.pathFor(318, path);
            downloadError = new EsalonFileFetcher().downloadResource(dest, url);
            // Codes other than -1 and 25 have no case and are returned unchanged.
            switch (downloadError) {
                case -1:
                    result.extraText = ImageFiles.readText(dest.getAbsolutePath());
                    // A download that succeeds but yields no text is reported as failure 24.
                    if (result.extraText == null) {
                        downloadError = 24;
                        break;
                    }
                    downloadError = -1;
                    break;
                case 25:
                    downloadError = -1;
                    break;
            }
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
            downloadError = 24;
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
            return 27;
        }
        return downloadError;
    }

    /**
     * Same flow as loadPreview, but it downloads the url file and fills detailUrl.
     */
    final int loadDetail(String path, LoadResult result) {
        int downloadError;
        result.detailUrl = null;
        try {
            File dest = new File(ImageFiles.fullPath(319, path));
            String url = ImageFiles.pathFor(319, path);
            downloadError = new EsalonFileFetcher().downloadArchive(dest, url);
            switch (downloadError) {
                case -1:
                    // When readFirstLine returns null, the successful download becomes failure 24;
                    // a skipped download (25) leaves detailUrl null and returns -1.
                    result.detailUrl = ImageFiles.readFirstLine(dest.getAbsolutePath());
                    if (result.detailUrl == null) {
                        downloadError = 24;
                        break;
                    }
                    downloadError = -1;
                    break;
                case 25:
                    downloadError = -1;
                    break;
            }
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
            downloadError = 24;
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
            return 27;
        }
        return downloadError;
    }

    /**
     * Copies each flagged page from its data key to the matching thumbnail key through
     * saveThumbnail, skipping pages flagged false. A page whose paths cannot be resolved is logged
     * and skipped without stopping the others, and nothing here changes the result status.
     */
    final void moveTempFiles(String path, LoadResult result) {
        for (int i = 0; i < 4; i++) {
            if (result.flags[i]) {
                String temp = null;
                String generic = null;
                try {
                    temp = ImageFiles.fullPath(dataKeys[i], path);
                    generic = ImageFiles.fullPath(thumbKeys[i], path);
                } catch (Exception error) {
                    ErrorReporter.logException(null, error);
                } catch (OutOfMemoryError error) {
                    ErrorReporter.logException(null, error);
                }
                if (!(temp == null || generic == null)) {
                    ImageFiles.saveThumbnail(temp, generic);
                }
            }
        }
    }

    public Bitmap getPage(String path, int index) {
        return ImageFiles.loadBitmap(dataKeys[index], path);
    }

    public void reset() {
        this.listener = null;
        this.task = null;
    }

    public void setListener(LoadResultListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the previous temp files and makes the page's folder before starting, so an earlier
     * run leaves no files behind. It always returns true, and the result arrives later through the
     * listener.
     */
    public boolean load(String path) {
        deleteTempFile();
        makePageDir(path);
        // Each call starts a new task and replaces the task reference.
        this.task = new PageLoadTask(this);
        this.task.execute(new String[]{path});
        return true;
    }

    /**
     * The copy comes from moveTempFiles, which makes one only for flagged pages.
     */
    public Bitmap getThumbnail(String path, int index) {
        return ImageFiles.loadBitmap(thumbKeys[index], path);
    }

    /**
     * Empties the temp directory for key 570. It runs before every load and after any load that
     * ended with a status other than -1, and returns false only when an exception was caught.
     */
    final boolean deleteTempFile() {
        boolean success = true;
        try {
            ImageFiles.deleteRecursive(ImageFiles.resolveDir(570, null), false);
        } catch (Exception error) {
            success = false;
            ErrorReporter.logException(null, error);
        } catch (OutOfMemoryError error) {
            success = false;
            ErrorReporter.logException(null, error);
        }
        return success;
    }

    /**
     * Creates the folder for the first data key under path. Only an exception sets false; the
     * ensureDir result is not used, and load ignores this return value.
     */
    private boolean makePageDir(String path) {
        boolean success = true;
        try {
            ImageFiles.ensureDir(ImageFiles.resolveDir(310, path), false);
        } catch (Exception error) {
            success = false;
            ErrorReporter.logException(null, error);
        } catch (OutOfMemoryError error) {
            success = false;
            ErrorReporter.logException(null, error);
        }
        return success;
    }
}
