/*
 * Positions a hair image over a mannequin image, both for drawing on screen and for rendering one
 * merged bitmap. Callers first supply the view size, the mannequin and the hair, each bitmap
 * paired with a rect of its region; createComposite then fits the mannequin into the view, maps
 * the hair rect onto the mannequin rect and sets a square move limit. User edits (offset,
 * rotation, flip, zoom, stretch, brightness) are plain fields applied on demand: getHairMatrix
 * builds the view-space matrix and createTransformMatrix the image-space one that renderResult
 * draws with. Offsets are held in view pixels and divided by the fit scale for image pixels.
 * Bitmaps handed in are recycled when replaced or released.
 */
package jp.co.calrolio.esalon.world.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class MannequinCompositor {
    private Bitmap mannequinImage;
    private Rect mannequinRect;
    private Bitmap hairImage;
    private Rect hairRect;
    private Rect viewRect;
    /**
     * View pixels per mannequin image pixel, set by computeBaseScale.
     */
    private float scale;
    /**
     * Horizontal margin that centres the scaled mannequin in the view; baseOffsetY is its vertical
     * counterpart.
     */
    private float baseOffsetX;
    private float baseOffsetY;
    private Matrix mannequinMatrix;
    private Matrix hairMatrix;
    private RectF mannequinRectOnView;
    private RectF hairRectOnView;
    /**
     * Allowed range of offsetX and offsetY, in view pixels.
     */
    private Rect moveLimit;
    /**
     * Scratch matrices refilled and returned by getMannequinMatrix and getHairMatrix.
     */
    private Matrix tempMannequinMatrix;
    private Matrix tempHairMatrix;
    private int sourceType;
    private Bitmap resultImage;
    /**
     * Range 0..100, with 50 meaning no change.
     */
    private int brightness;
    private Paint colorPaint;
    /**
     * Hair offset in view pixels; getScaledOffsetX and getScaledOffsetY give it in image pixels.
     */
    private int offsetX;
    private int offsetY;
    private float rotation;
    /**
     * Multiplies the horizontal scale: 1 draws normally, -1 mirrors the hair.
     */
    private float flipScale;
    private float zoom;
    private float stretchX;
    private float stretchY;

    public MannequinCompositor() {
        this.mannequinImage = null;
        this.mannequinRect = null;
        this.hairImage = null;
        this.hairRect = null;
        this.viewRect = null;
        this.mannequinMatrix = null;
        this.hairMatrix = null;
        this.mannequinRectOnView = null;
        this.hairRectOnView = null;
        this.moveLimit = null;
        this.tempMannequinMatrix = null;
        this.tempHairMatrix = null;
        this.sourceType = 0;
        this.resultImage = null;
        this.brightness = 50;
        this.colorPaint = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.rotation = 0.0F;
        this.flipScale = 1.0F;
        this.zoom = 1.0F;
        this.stretchX = 1.0F;
        this.stretchY = 1.0F;
    }

    /**
     * Takes the smaller of the width and height ratios so the whole mannequin fits the view, then
     * halves the leftover space to centre it. Example: a 1080x1920 view and a 540x1200 image give
     * ratios 2.0 and 1.6, so scale is 1.6, baseOffsetX is (1080 - 864) / 2 = 108 and baseOffsetY
     * is 0.
     */
    private void computeBaseScale() {
        float scaleWidth = (float) this.viewRect.width() / (float) this.mannequinImage.getWidth();
        float scaleHeight = (float) this.viewRect.height() / (float) this.mannequinImage.getHeight();
        this.scale = Math.min(scaleWidth, scaleHeight);
        this.baseOffsetX = (float) this.viewRect.width() - this.scale * (float) this.mannequinImage.getWidth();
        this.baseOffsetX /= 2.0F;
        this.baseOffsetY = (float) this.viewRect.height() - this.scale * (float) this.mannequinImage.getHeight();
        this.baseOffsetY /= 2.0F;
    }

    private void createMannequinMatrix() {
        if (this.mannequinMatrix == null) {
            this.mannequinMatrix = new Matrix();
        }

        // The matrix object is reused across createComposite calls; without the reset the new
        // scale would be applied on top of the old one.
        this.mannequinMatrix.reset();
        this.mannequinMatrix.preScale(this.scale, this.scale, 0.0F, 0.0F);
        // Image point (x, y) lands at (x * scale + baseOffsetX, y * scale + baseOffsetY) in the
        // view.
        this.mannequinMatrix.postTranslate(this.baseOffsetX, this.baseOffsetY);
    }

    /**
     * Builds the hair-to-view matrix: a uniform scale about the hair rect's centre that makes its
     * width equal the mannequin rect's width, a shift putting that centre on the mannequin rect's
     * centre, then the mannequin matrix. Only widths are matched, not heights. Example: a 200-wide
     * mannequin rect and a 400-wide hair rect give a scale of 0.5.
     */
    private void createHairMatrix() {
        if (this.mannequinMatrix == null) {
            this.logMessage("[createDefaultHairMatrix]_mDefaultMannequinMatrix == null");
        } else {
            if (this.hairMatrix == null) {
                this.hairMatrix = new Matrix();
            }

            this.hairMatrix.reset();
            float scale = (float) this.mannequinRect.width() / (float) this.hairRect.width();
            this.hairMatrix.preScale(scale, scale, this.hairRect.centerX(), this.hairRect.centerY());
            this.hairMatrix.postTranslate(this.mannequinRect.exactCenterX() - this.hairRect.exactCenterX(), this.mannequinRect.exactCenterY() - this.hairRect.exactCenterY());
            // The fit is worked out in mannequin image pixels, so the mannequin matrix has to come
            // last to carry the result into view pixels.
            this.hairMatrix.postConcat(this.mannequinMatrix);
        }

    }

    /**
     * Maps both source rects into view pixels. The hair matrix moves the hair rect's centre onto
     * the mannequin rect's centre, so hairRectOnView sits about the mannequin's centre;
     * getHairMatrix pivots there.
     */
    private void createRectsOnView() {
        if (this.mannequinMatrix == null) {
            this.logMessage("[createRectOnView]_mDefaultMannequinMatrix == null");
        } else if (this.hairMatrix == null) {
            this.logMessage("[createRectOnView]_mDefaultHairMatrix == null");
        } else {
            this.mannequinRectOnView = new RectF(this.mannequinRect);
            this.mannequinMatrix.mapRect(this.mannequinRectOnView);
            this.hairRectOnView = new RectF(this.hairRect);
            this.hairMatrix.mapRect(this.hairRectOnView);
        }

    }

    /**
     * Builds a square range from the mannequin rect's on-view width alone: margin is that width
     * plus one, truncated. Example: a width of 320.4 gives margin 321, so each offset may run from
     * -321 to 321.
     */
    private void createMoveLimit() {
        if (this.mannequinRectOnView == null) {
            this.logMessage("[createMoveLimit]_mMannequinRectOnView == null");
        } else {
            this.moveLimit = new Rect();
            float width = this.mannequinRectOnView.width();
            int margin = (int) (width + 1.0F);
            this.moveLimit.left = margin * -1;
            this.moveLimit.right = margin;
            this.moveLimit.top = margin * -1;
            this.moveLimit.bottom = margin;
        }

    }

    /**
     * Clearing sourceType with the bitmap makes getDisplayImage fall back to the hair image.
     */
    private void releaseResultImage() {
        if (this.resultImage != null) {
            this.resultImage.recycle();
            this.resultImage = null;
        }

        this.sourceType = 0;
    }

    /**
     * One-shot merge in image pixels: copies the mannequin onto a new ARGB_8888 bitmap of its size
     * and draws the hair through createFitMatrix, with no view scale, user transform or
     * brightness. Returns a bitmap the caller owns, or null after an exception or
     * OutOfMemoryError, recycling any partly built bitmap first.
     */
    public static Bitmap mergeBitmaps(Bitmap mannequinImage, Rect mannequinRect, Bitmap hairImage, Rect hairRect) {
        Bitmap image = null;

        try {
            image = Bitmap.createBitmap(mannequinImage.getWidth(), mannequinImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawBitmap(mannequinImage, 0.0F, 0.0F, null);
            Matrix matrix = createFitMatrix(mannequinRect, hairRect);
            canvas.drawBitmap(hairImage, matrix, null);
        } catch (Exception ex) {
            ErrorReporter.logException(null, ex);
            if (image != null) {
                image.recycle();
            }

            image = null;
        } catch (OutOfMemoryError err) {
            ErrorReporter.logException(null, err);
            if (image != null) {
                image.recycle();
            }

            image = null;
        }

        return image;
    }

    /**
     * The same fit as the first two steps of createHairMatrix but left in image pixels: scales dst
     * about its centre to src's width, then moves its centre onto src's centre. Callers pass the
     * mannequin rect as src and the hair rect as dst; null on failure.
     */
    private static Matrix createFitMatrix(Rect src, Rect dst) {
        Matrix matrix = null;

        try {
            matrix = new Matrix();
            float scale = (float) src.width() / (float) dst.width();
            matrix.preScale(scale, scale, dst.centerX(), dst.centerY());
            matrix.postTranslate(src.exactCenterX() - dst.exactCenterX(), src.exactCenterY() - dst.exactCenterY());
        } catch (Exception ex) {
            ErrorReporter.logException(null, ex);
            matrix = null;
        } catch (OutOfMemoryError err) {
            ErrorReporter.logException(null, err);
            matrix = null;
        }

        return matrix;
    }

    /**
     * Maps brightness 0..100 to a colour offset added to R, G and B. Index 3, 8 and 13 are the
     * alpha column of the 4x5 matrix, so the offset is scaled by the pixel's alpha. Example: 100
     * gives +0.3 and 0 gives -0.3.
     */
    private boolean applyBrightness(int brightness) {
        // Stays false if building the filter throws, and colorPaint is then left as it was.
        boolean ret = false;
        float translateValue = (float) (brightness - 50) * 0.006F;

        try {
            ColorMatrix colorMatrix = new ColorMatrix();
            float[] matrix = colorMatrix.getArray();
            matrix[3] = translateValue;
            matrix[8] = translateValue;
            matrix[13] = translateValue;
            colorMatrix.set(matrix);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            Paint paint = new Paint();
            paint.setColorFilter(filter);
            this.colorPaint = paint;
            ret = true;
        } catch (Exception exception) {
            ErrorReporter.logException(null, exception);
        } catch (OutOfMemoryError error) {
            ErrorReporter.logException(null, error);
        }

        return ret;
    }

    public float getStretchY() {
        return this.stretchY;
    }

    /**
     * Inverse of setStretchProgress: each 0.1 of stretchX above 1 adds 10 to the midpoint 50, each
     * 0.1 of stretchY subtracts 10. Example: stretchX 1.25 with stretchY 1.0 gives 75; stretchY
     * 1.5 gives 0.
     */
    public int getStretchProgress() {
        int progress = 50 + (int) ((this.stretchX - 1.0F) * 50.0F / 0.5F);
        progress -= (int) ((this.stretchY - 1.0F) * 50.0F / 0.5F);

        return progress;
    }

    /**
     * Maps zoom 0.5..1.5 onto 0..100 with 1.0 at 50. Example: zoom 0.75 gives 50 + (-25) = 25; the
     * int cast truncates toward zero.
     */
    public int getZoomProgress() {
        int progress;
        if (this.zoom >= 1.0F) {
            progress = 50 + (int) ((this.zoom - 1.0F) * 50.0F / 0.5F);
        } else {
            progress = 50 + (int) ((this.zoom - 1.0F) * 50.0F / 0.5F);
        }

        return progress;
    }

    /**
     * Renders in the mannequin's own pixel size: the mannequin, then the display image (overlay if
     * set, else hair) through createTransformMatrix with the brightness paint, where a null paint
     * draws unfiltered. Relies on the scale from createComposite to turn offsets into image
     * pixels. Returns a new bitmap the caller owns, or null on failure.
     */
    public Bitmap renderResult() {
        Matrix matrix = null;
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(this.getMannequinImage().getWidth(), this.getMannequinImage().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(this.getMannequinImage(), 0.0F, 0.0F, null);
            matrix = this.createTransformMatrix();
            canvas.drawBitmap(this.getDisplayImage(), matrix, this.getColorPaint());
        } catch (Exception ex) {
            ErrorReporter.logException(null, ex);
            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmap = null;
        } catch (OutOfMemoryError err) {
            ErrorReporter.logException(null, err);
            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Image-space counterpart of getHairMatrix: starts from the hair-onto-mannequin fit and, about
     * the centre where the hair rect lands, applies flip and zoom times stretch, then rotation,
     * then the offset in image pixels. Example: with scale 2.0, offsetX 160 shifts the hair 80
     * image pixels. Null if the fit or any step fails.
     */
    public Matrix createTransformMatrix() {
        Matrix matrix = null;

        try {
            Matrix fitMatrix = createFitMatrix(this.mannequinRect, this.hairRect);
            if (fitMatrix != null) {
                RectF hairBounds = new RectF(this.hairRect);
                fitMatrix.mapRect(hairBounds);
                Matrix rectTemp = new Matrix();
                rectTemp.set(fitMatrix);
                // Scaling before rotating keeps the stretch along the hair's own axes, which then
                // turn with it.
                rectTemp.postScale(this.flipScale * (this.zoom * this.stretchX), this.zoom * this.stretchY, hairBounds.centerX(), hairBounds.centerY());
                rectTemp.postRotate(this.rotation, hairBounds.centerX(), hairBounds.centerY());
                rectTemp.postTranslate((float) this.getScaledOffsetX(), (float) this.getScaledOffsetY());
                matrix = rectTemp;
            }
        } catch (Exception ex) {
            ErrorReporter.logException(null, ex);
        } catch (OutOfMemoryError err) {
            ErrorReporter.logException(null, err);
        }

        return matrix;
    }

    /**
     * Returns to the constructed state and recycles the mannequin, hair and overlay bitmaps; view
     * size, mannequin and hair must all be supplied again before createComposite succeeds.
     */
    public void reset() {
        this.releaseMannequin();
        this.releaseHair();
        this.viewRect = null;
        this.mannequinMatrix = null;
        this.hairMatrix = null;
        this.mannequinRectOnView = null;
        this.hairRectOnView = null;
        this.moveLimit = null;
        this.tempMannequinMatrix = null;
        this.tempHairMatrix = null;
        this.releaseResultImage();
        this.brightness = 50;
        this.colorPaint = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.rotation = 0.0F;
        this.flipScale = 1.0F;
        this.zoom = 1.0F;
        this.stretchX = 1.0F;
        this.stretchY = 1.0F;
        ErrorReporter.collectGarbage();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setBrightness(int brightness) {
        // Clamps to 0..100 first, so 130 becomes 100 and -5 becomes 0.
        if (brightness > 100) {
            brightness = 100;
        } else if (brightness < 0) {
            brightness = 0;
        }

        // Storing only on success keeps brightness matching the paint actually in use.
        if (this.applyBrightness(brightness)) {
            this.brightness = brightness;
        }

    }

    /**
     * Only records the size; createComposite must run again to refit.
     */
    public void setViewSize(int width, int height) {
        this.viewRect = new Rect(0, 0, width, height);
    }

    /**
     * The bitmap replaces the hair as display image, after any previous overlay is recycled;
     * sourceType is stored alongside for getSourceType.
     */
    public void setOverlayImage(Bitmap bitmap, int sourceType) {
        this.releaseResultImage();
        this.sourceType = sourceType;
        this.resultImage = bitmap;
    }

    /**
     * Any held mannequin is recycled before the new one is taken, so passing the bitmap already
     * held leaves a recycled bitmap in place. Matrices and limits are rebuilt only by
     * createComposite.
     */
    public void setMannequin(Bitmap bitmap, Rect rect) {
        if (this.mannequinImage != null) {
            this.mannequinImage.recycle();
            this.logMessage("[setMannequin]_mOrgMannequinImage != null");
        }

        this.mannequinImage = bitmap;
        this.mannequinRect = rect;
    }

    public void logMessage(String message) {
    }

    public void setFlipped(boolean enabled) {
        if (enabled) {
            this.flipScale = -1.0F;
        } else {
            this.flipScale = 1.0F;
        }

    }

    /**
     * Turns an absolute target into a delta so the same clamping applies. Example: offsetX 10 and
     * a target of 50 move by 40.
     */
    public boolean moveTo(int value, boolean isX) {
        int nowValue = isX ? this.getOffsetX() : this.getOffsetY();
        int moveValue = value - nowValue;
        return this.moveWithinLimit(moveValue, isX);
    }

    /**
     * Wraps by one turn only once the angle passes 360 either way, so exactly 360 is kept.
     * Example: 350 plus 20 gives 370, stored as 10.
     */
    public void rotateBy(float rotation) {
        this.rotation += rotation;
        if (this.rotation > 360.0F) {
            this.rotation -= 360.0F;
        } else if (this.rotation < -360.0F) {
            this.rotation += 360.0F;
        }

    }

    /**
     * Takes image pixels and stores view pixels, truncated; getScaledOffsetX converts back.
     * Example: with scale 2.0, 50 is stored as 100.
     */
    public void setScaledOffsetX(int offsetX) {
        this.offsetX = (int) ((float) offsetX * this.scale);
    }

    /**
     * Same recycling rule as setMannequin, also when the same bitmap is passed again.
     */
    public void setHair(Bitmap bitmap, Rect rect) {
        if (this.hairImage != null) {
            this.hairImage.recycle();
            this.logMessage("[setMannequin]_mOrgHairImage != null");
        }

        this.hairImage = bitmap;
        this.hairRect = rect;
    }

    public boolean canComposite() {
        return this.viewRect != null && this.mannequinImage != null && this.mannequinRect != null && this.hairImage != null && this.hairRect != null;
    }

    /**
     * Adds a delta in view pixels to one axis, clamping only against the bound in the direction of
     * travel. Returns false for a zero delta or when the clamped value equals the current one.
     * Example: limit 321, offsetX 300 and delta 50 give 321 and true; repeating gives false. Needs
     * the limit from createComposite.
     */
    public boolean moveWithinLimit(int value, boolean isX) {
        int nowValue;
        boolean isMoved = true;
        Rect limit = this.getMoveLimit();
        if (value == 0) {
            isMoved = false;
        } else if (isX) {
            nowValue = this.getOffsetX();
            nowValue += value;
            if (value > 0) {
                if (nowValue > limit.right) {
                    nowValue = limit.right;
                }
            } else if (nowValue < limit.left) {
                nowValue = limit.left;
            }

            if (nowValue != this.getOffsetX()) {
                this.setOffsetX(nowValue);
            } else {
                isMoved = false;
            }
        } else {
            nowValue = this.getOffsetY();
            nowValue += value;
            if (value > 0) {
                if (nowValue > limit.bottom) {
                    nowValue = limit.bottom;
                }
            } else if (nowValue < limit.top) {
                nowValue = limit.top;
            }

            if (nowValue != this.getOffsetY()) {
                this.setOffsetY(nowValue);
            } else {
                isMoved = false;
            }
        }

        return isMoved;
    }

    public void releaseMannequin() {
        if (this.mannequinImage != null) {
            this.mannequinImage.recycle();
            this.mannequinImage = null;
        }

        if (this.mannequinRect != null) {
            this.mannequinRect = null;
        }

    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setScaledOffsetY(int offsetY) {
        this.offsetY = (int) ((float) offsetY * this.scale);
    }

    public Bitmap getMannequinImage() {
        return this.mannequinImage;
    }

    public void setStretchX(float stretchX) {
        this.stretchX = stretchX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void releaseHair() {
        if (this.hairImage != null) {
            this.hairImage.recycle();
            this.hairImage = null;
        }

        if (this.hairRect != null) {
            this.hairRect = null;
        }

    }

    public void setStretchY(float stretchY) {
        this.stretchY = stretchY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public Bitmap getHairImage() {
        return this.hairImage;
    }

    /**
     * Keeps zoom within 0.5..1.5, the range zoom progress 0..100 covers.
     */
    public void zoomBy(float rate) {
        this.zoom += rate;
        if (this.zoom > 1.5F) {
            this.zoom = 1.5F;
        } else if (this.zoom < 0.5F) {
            this.zoom = 0.5F;
        }

    }

    /**
     * Stretches one axis at a time, resetting the other to 1: 50 means none, 100 gives stretchX
     * 1.5, 0 gives stretchY 1.5. Example: 75 gives stretchX 1.25.
     */
    public void setStretchProgress(int progress) {
        if (progress >= 50) {
            this.stretchX = 1.0F + (float) (progress - 50) * 0.5F / 50.0F;
            this.stretchY = 1.0F;
        } else {
            this.stretchX = 1.0F;
            this.stretchY = 1.0F + (float) (50 - progress) * 0.5F / 50.0F;
        }

    }

    /**
     * An existing vertical stretch is undone first, down to 1.0, and only then does stretchX grow,
     * capped at 1.5. Rate left over when stretchY hits 1.0 is dropped: stretchY 1.1 and rate 0.2
     * end at stretchY 1.0, stretchX unchanged.
     */
    public void adjustStretchHorizontal(float rate) {
        if (this.stretchY > 1.0F) {
            this.stretchY -= rate;
            if (this.stretchY < 1.0F) {
                this.stretchY = 1.0F;
            }
        } else {
            this.stretchX += rate;
            if (this.stretchX > 1.5F) {
                this.stretchX = 1.5F;
            }
        }

    }

    /**
     * 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5.
     */
    public void setZoomProgress(int progress) {
        if (progress >= 50) {
            this.zoom = 1.0F + (float) (progress - 50) * 0.5F / 50.0F;
        } else {
            this.zoom = 1.0F - (float) (50 - progress) * 0.5F / 50.0F;
        }

    }

    /**
     * The steps must run in this order: the scale feeds the mannequin matrix, which the hair
     * matrix concatenates, both produce the on-view rects, and the mannequin's on-view width sets
     * the move limit. It also allocates the scratch matrices, clears the transform and recycles
     * any overlay. On missing input it returns false and changes nothing.
     */
    public boolean createComposite() {
        if (!this.canComposite()) {
            this.logMessage("[createCompositeParameter]canComposite == true");
            return false;
        } else {
            this.computeBaseScale();
            this.createMannequinMatrix();
            this.createHairMatrix();
            this.createRectsOnView();
            this.createMoveLimit();
            this.tempMannequinMatrix = new Matrix();
            this.tempHairMatrix = new Matrix();
            this.resetTransform();
            this.resetResult();
            return true;
        }
    }

    public Rect getMoveLimit() {
        return this.moveLimit;
    }

    /**
     * Mirror of adjustStretchHorizontal with the axes swapped: an X stretch shrinks toward 1.0
     * first, then stretchY grows up to 1.5.
     */
    public void adjustStretchVertical(float rate) {
        if (this.stretchX > 1.0F) {
            this.stretchX -= rate;
            if (this.stretchX < 1.0F) {
                this.stretchX = 1.0F;
            }
        } else {
            this.stretchY += rate;
            if (this.stretchY > 1.5F) {
                this.stretchY = 1.5F;
            }
        }

    }

    /**
     * Returns the same scratch object on every call, refilled each time, so a kept reference
     * changes on the next call. Null until createComposite has run.
     */
    public Matrix getMannequinMatrix() {
        if (this.tempMannequinMatrix == null) {
            return null;
        } else {
            this.tempMannequinMatrix.set(this.mannequinMatrix);
            return this.tempMannequinMatrix;
        }
    }

    /**
     * View-space transform for drawing on screen: the hair matrix, then flip, zoom times stretch
     * and rotation about the hair's on-view centre, then the offset in view pixels, with no scale
     * conversion. Same scratch-object rule as getMannequinMatrix.
     */
    public Matrix getHairMatrix() {
        if (this.tempHairMatrix == null) {
            return null;
        } else {
            this.tempHairMatrix.set(this.hairMatrix);
            this.tempHairMatrix.postScale(this.flipScale * (this.zoom * this.stretchX), this.zoom * this.stretchY, this.hairRectOnView.centerX(), this.hairRectOnView.centerY());
            this.tempHairMatrix.postRotate(this.rotation, this.hairRectOnView.centerX(), this.hairRectOnView.centerY());
            this.tempHairMatrix.postTranslate((float) this.offsetX, (float) this.offsetY);
            return this.tempHairMatrix;
        }
    }

    public Bitmap getDisplayImage() {
        return this.resultImage != null ? this.resultImage : this.hairImage;
    }

    /**
     * Shows the plain hair unfiltered again; the transform is kept.
     */
    public void resetResult() {
        this.releaseResultImage();
        this.brightness = 50;
        this.colorPaint = null;
    }

    public void resetTransform() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.rotation = 0.0F;
        this.flipScale = 1.0F;
        this.zoom = 1.0F;
        this.stretchX = 1.0F;
        this.stretchY = 1.0F;
    }

    public Bitmap getResultImage() {
        return this.resultImage;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public Paint getColorPaint() {
        return this.colorPaint;
    }

    /**
     * Divides the view-pixel offset by the fit scale and truncates, giving image pixels.
     */
    public int getScaledOffsetX() {
        return (int) ((float) this.offsetX / this.scale);
    }

    public int getScaledOffsetY() {
        return (int) ((float) this.offsetY / this.scale);
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public float getRotation() {
        return this.rotation;
    }

    /**
     * setFlipped, toggleFlip and the resets only ever set flipScale to 1 or -1, so its sign is the
     * flag.
     */
    public boolean isFlipped() {
        return this.flipScale <= 0.0F;
    }

    public void toggleFlip() {
        this.flipScale *= -1.0F;
    }

    public float getZoom() {
        return this.zoom;
    }

    public float getStretchX() {
        return this.stretchX;
    }
}
