/*
 * Runs the photo capture flow over files that ImageFiles addresses by numeric keys. saveBitmap
 * writes the photo, and startCapture hands a chin point to a CaptureTask, which calls captureImage
 * off the UI thread and reports through the listener. finishCapture then moves the files under a
 * fresh name. The listener and captureTask fields are shared with CaptureTask, which clears
 * captureTask and reads listener when it completes. The remaining methods load, check or delete
 * the stored images by name, logging errors and swallowing them.
 */
package jp.co.calrolio.esalon.world.composite;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.calrolio.esalon.world.app.AppFlags;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.net.EsalonFileFetcher;

/**
 * Uploads a captured photo, then moves the capture, its preview, mannequin and bounds files into a
 * new target directory.
 */
public class CaptureManager {
    /**
     * Read by CaptureTask when it finishes; while null, the outcome is dropped without notice.
     */
    CaptureListener listener = null;
    /**
     * Set on each startCapture and cleared to null by the task itself once it finishes.
     */
    CaptureTask captureTask = null;

    public CaptureManager() {
    }

    /**
     * Uploads the capture (120) with the chin point, gets back the uploaded image (122) and the
     * bounds (123), and maps the upload status to a result code. The status stays 2 if the upload
     * throws. An upload returning 0 gives result -1 with status 0. Values 31 to 33 come back as
     * both result and status. Any other value of 3 or more, say 5, resets the status to 2 and
     * gives result 23. An exception gives 24 and an OutOfMemoryError gives 27.
     */
    int captureImage(Point chinPoint, CaptureResult result) {
        result.status = 2;
        try {
            File photo = new File(ImageFiles.fullPath(120, null));
            File uploaded = new File(ImageFiles.fullPath(122, null));
            File boundsFile = new File(ImageFiles.fullPath(123, null));
            result.status = new EsalonFileFetcher().uploadPhoto(photo, chinPoint, uploaded, boundsFile);
            // Any status under 3, including 1 and 2, yields -1; CaptureTask still deletes the
            // files unless the status is 0.
            if (result.status < 3) {
                return -1;
            }
            switch (result.status) {
                case 31:
                case 32:
                case 33:
                    return result.status;
                default:
                    result.status = 2;
                    return 23;
            }
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
            return 24;
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
            return 27;
        }
    }

    /**
     * The uploaded image and the bounds file are removed in separate try blocks, so a failure on
     * the first still lets the second run.
     */
    final void deleteCaptureFiles() {
        try {
            ImageFiles.deleteRecursive(ImageFiles.fullPath(122, null), true);
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
        }
        try {
            ImageFiles.deleteRecursive(ImageFiles.fullPath(123, null), true);
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
        }
    }

    /**
     * When isCompat is false it returns the mannequin. Otherwise AppFlags.mannequinEnabled chooses between
     * the mannequin key 110 and the original key 100.
     */
    public Bitmap loadImage(String name, boolean isCompat) {
        if (!isCompat) {
            return getMannequin(name);
        }
        return ImageFiles.loadBitmap(AppFlags.mannequinEnabled ? 110 : 100, name);
    }

    /**
     * Returns null when the directory for key 510 cannot be resolved; only that lookup is guarded,
     * so an exception from the listing reaches the caller.
     */
    public ArrayList readList() {
        ArrayList arrayList = null;
        String listPath;
        try {
            listPath = ImageFiles.resolveDir(510, null);
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
            return arrayList;
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
            return arrayList;
        }
        arrayList = ImageFiles.listSubdirsSorted(listPath, false);
        return arrayList;
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the capture path. The stream is closed on every
     * exit; a failed close after writing (the data not flushed) is a failure.
     */
    public boolean saveBitmap(Bitmap bitmap) {
        BufferedOutputStream out = null;
        boolean success = true;
        try {
            out = new BufferedOutputStream(new FileOutputStream(ImageFiles.fullPath(120, null)));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    success = false;
                }
            }
        } catch (Exception error) {
            success = false;
            ErrorReporter.logException(null, error);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        } catch (OutOfMemoryError error) {
            success = false;
            ErrorReporter.logException(null, error);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        } catch (Throwable t) {
            // Only throwables other than Exception and OutOfMemoryError reach here; the stream is
            // closed and the throwable is rethrown rather than turned into false.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            throw t;
        }
        return success;
    }

    /**
     * Each call builds a new task and replaces captureTask; the true return says nothing about the
     * capture, whose outcome arrives through the listener on the UI thread.
     */
    public boolean startCapture(Point chinPoint) {
        this.captureTask = new CaptureTask(this);
        this.captureTask.execute(new Point[]{chinPoint});
        return true;
    }

    /**
     * isUnused relies on this to treat a name with an original on disk as in use.
     */
    public boolean hasOriginal(String name) {
        return ImageFiles.fileExists(100, false, name);
    }

    public Bitmap getCaptureBitmap() {
        return ImageFiles.loadBitmap(120, null);
    }

    public Bitmap getOriginal(String name) {
        return ImageFiles.loadBitmap(100, name);
    }

    public Bitmap getPreview(String name) {
        return ImageFiles.loadBitmap(101, name);
    }

    /**
     * Clears the directory for key 530; finishCapture calls this only after the files have been
     * moved.
     */
    public void deleteList() {
        try {
            ImageFiles.deleteRecursive(ImageFiles.resolveDir(530, null), false);
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
        }
    }

    /**
     * Returns the new name once the preview has been saved and the mannequin folder exists, and
     * null otherwise.
     */
    public String finishCapture() {
        String targetId = null;
        try {
            targetId = ImageFiles.newTempName();
            // A missing name returns at once and skips the cleanup below, since nothing has been
            // written under it.
            if (targetId == null) {
                return null;
            }
            String capture = ImageFiles.fullPath(120, targetId);
            String preview = ImageFiles.fullPath(101, targetId);
            // The preview's folder must exist and the copy must succeed before the capture is moved,
            // or the capture would be lost.
            if (ImageFiles.ensureDir(preview, true) && ImageFiles.saveThumbnail(capture, preview)) {
                ImageFiles.renameFile(capture, ImageFiles.fullPath(100, targetId));
                String uploaded = ImageFiles.fullPath(122, targetId);
                String mannequin = ImageFiles.fullPath(110, targetId);
                // The uploaded image and bounds are moved only after the mannequin's folder has been
                // made.
                if (ImageFiles.ensureDir(mannequin, true)) {
                    ImageFiles.renameFile(uploaded, mannequin);
                    ImageFiles.renameFile(ImageFiles.fullPath(123, targetId), ImageFiles.fullPath(111, targetId));
                    // The list directory is cleared only on this success path.
                    deleteList();
                    return targetId;
                }
            }
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
        }
        // Any failure after the directory was created discards its contents
        if (targetId != null) {
            deleteOriginal(targetId);
            deleteMannequin(targetId);
        }
        return null;
    }

    /**
     * Returns deleteRecursive's result for the original directory of name, or false if it throws.
     */
    public boolean deleteOriginal(String name) {
        try {
            return ImageFiles.deleteRecursive(ImageFiles.resolveDir(100, name), true);
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
            return false;
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
            return false;
        }
    }

    public Bitmap getMannequin(String name) {
        return ImageFiles.loadBitmap(110, name);
    }

    /**
     * Drops the listener and the task reference without stopping a running task; that task then
     * finds no listener and reports nothing.
     */
    public void reset() {
        this.listener = null;
        this.captureTask = null;
    }

    /**
     * Returns readRect's value for the bounds file (111), or null when reading throws.
     */
    public Rect readBounds(String name) {
        Rect bounds = null;
        try {
            bounds = ImageFiles.readRect(ImageFiles.fullPath(111, name));
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
        }
        return bounds;
    }

    /**
     * True only when the session's composite repository has no target of that name and no original
     * file exists for it.
     */
    public boolean isUnused(String name) {
        return (EsalonApplication.getSessionHub().compositeRepository.hasTarget(name) || hasOriginal(name)) ? false : true;
    }

    /**
     * Same pattern as deleteOriginal, applied to the mannequin directory.
     */
    public boolean deleteMannequin(String name) {
        try {
            return ImageFiles.deleteRecursive(ImageFiles.resolveDir(110, name), true);
        } catch (Exception error) {
            ErrorReporter.logException(null, error);
            return false;
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
            return false;
        }
    }
}
