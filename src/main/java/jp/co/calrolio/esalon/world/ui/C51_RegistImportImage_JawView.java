/*
 * Draws one bitmap centred, fitted to the view, then zoomed by pinch and moved by drag, and maps a
 * fixed marker back to bitmap pixels. The marker sits at the horizontal centre, 59.4% down. Total
 * scale is baseScale (fit) × clipScale (committed zoom) × zoomScale (live pinch), kept at 0.1 or
 * above, and offsetX/offsetY shift the image in view pixels. touchMode is 0 when idle, 1 for drag,
 * 2 while waiting for a second-finger distance, and 3 while pinching. setImage resets all state,
 * and onDraw computes baseScale once the view has a width.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class C51_RegistImportImage_JawView extends View {

	// ===========================================================================
	// Member Field
	// ===========================================================================

	private Matrix matrix;

	private Bitmap bitmap;
	/**
	 * 0 means not fitted yet; onDraw keeps retrying the fit while it stays 0.
	 */
	private float baseScale;
	private float zoomScale;
	private float clipScale;
	private float offsetX;
	private float offsetY;
	private int touchMode;

	private float touchDownX;
	private float touchDownY;
	/**
	 * Finger distance when the pinch began; the live zoom is the current distance divided by this.
	 */
	private float pinchStartDistance;

	// ===========================================================================
	// Constructor
	// ===========================================================================

	public C51_RegistImportImage_JawView( final Context context) {
		super(context);
		initState();
	}

	public C51_RegistImportImage_JawView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	public C51_RegistImportImage_JawView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}

	// ===========================================================================
	// Methods
	// ===========================================================================

	private float pointerDistance(final MotionEvent event) {
		// Stays 0 when fewer than two pointers exist or reading them throws; callers treat 0 as no
		// second finger.
		float value = 0;

		try {
			if( event.getPointerCount() >= 2 ) {
				float ox = event.getX(1);
				float x = event.getX(0);
				float dx = ox - x;
				float oy = event.getY(1);
				float y = event.getY(0);
				float dy = oy - y;
				value = FloatMath.sqrt( (dx * dx) + (dy * dy) );
			}
		} catch( Exception e ) {
			;
		}

		return value;

	} // pointerDistance()

	// ---------------------------------------------------------------------------
	// 状態の更新
	private void initState() {
		matrix = new Matrix();
		bitmap = null;
		baseScale = 0;
		zoomScale = 1.0f;
		clipScale = 1.0f;
		offsetX = 0;
		offsetY = 0;
		touchMode = 0;
		touchDownX = 0;
		touchDownY = 0;
		pinchStartDistance = 0;
	}

	private void fitBitmapScale() {
		if( bitmap != null ) {
			if( getWidth() == 0 ) {
				return;
			}

			// Takes the smaller ratio so the whole bitmap fits. For a 480x800 view and a 640x480
			// bitmap, scaleX is 0.75 and scaleY is 1.667, giving 0.75. A zero width returns early
			// and leaves 0 so a later draw retries.
			float scaleX = (float)getWidth() / bitmap.getWidth();
			float scaleY = (float)getHeight() / bitmap.getHeight();
			if( scaleX > scaleY ) {
				baseScale = scaleY;
			} else {
				baseScale = scaleX;
			}

			if( baseScale < 0.1f ) {
				baseScale = 0.1f;
			}
		} // if
	} // fitBitmapScale()

	private void setClippingRateFixed( final float scale ) {
		// Commits the live pinch into clipScale. The caller passes zoomScale, so both branches use
		// the same factor; for example, clip 1 and zoom 1.5 give clip 1.5 and zoom 1. If the total
		// would drop below 0.1, clipScale is set so it equals exactly 0.1.
		if( baseScale * (clipScale * scale) * 1.0f < 0.1f ) {
			clipScale = 0.1f / baseScale;
		} else {
			clipScale *= zoomScale;
		}
		zoomScale = 1.0f;
	}

	private void setClippingRateZooming( final float scale ) {
		// Limits the live factor so the total stays at 0.1 or above. With base 0.5, clip 1 and a
		// requested 0.1 (total 0.05), zoomScale becomes 0.2, giving exactly 0.1.
		if( (baseScale * clipScale * scale) < 0.1f ) {
			zoomScale = 0.1f / (baseScale * clipScale);
		} else {
			zoomScale = scale;
		}
	}

	public void resetTouchMode() {
		touchMode = 0;
	}

	// ---------------------------------------------------------------------------
	// 終了処理
	public void recycle() {
		// After this, setImage can still reuse the view, because initState creates a new matrix.
		if( matrix != null) {
			matrix = null;
		}

		if( bitmap != null ) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	// ---------------------------------------------------------------------------
	// 現在の指定地点を返す
	public Point getJaw() {
		// 指定座標の取得
		float jawX = getWidth() * 0.5f;
		float jawY = getHeight() * 0.594f;

		// オフセット値の加算
		jawX += -(offsetX);
		jawY += -(offsetY);

		// 基本補正で引き戻される分の調整
		jawX -= (getWidth() / 2);
		jawY -= (getHeight() / 2);

		// 縮小後座標に変換
		float scale = baseScale * clipScale * zoomScale;
		jawX /= scale;
		jawY /= scale;

		// 平行移動後座標に変換
		jawX += (bitmap.getWidth() / 2);
		jawY += (bitmap.getHeight() / 2);

		Point result = new Point();

		result.x = Math.round(jawX);
		result.y = Math.round(jawY);

		// Clamps to valid pixel indices when the marker lies outside the image.
		if( result.x < 0 ) {
			result.x = 0;
		}
		if( result.x >= bitmap.getWidth() ) {
			result.x = bitmap.getWidth() - 1;
		}

		if( result.y < 0 ) {
			result.y = 0;
		}
		if( result.y >= bitmap.getHeight() ) {
			result.y = bitmap.getHeight() - 1;
		}

		return result;
	}

	// ---------------------------------------------------------------------------
	// View描画イベント
	@Override
	protected void onDraw( Canvas canvas ) {
		float scale;

		if( bitmap != null ) {
			if( baseScale == 0 ) {
				fitBitmapScale();
			}

			scale = baseScale * clipScale * zoomScale;
			// A guard only; the clipping setters already keep the product at 0.1 or above once
			// baseScale is fitted.
			if( scale < 0.1f ) {
				scale = 0.1f;
			}

			// Moves the bitmap centre to the origin first so scaling happens about the image
			// centre, then to the view centre, then by the drag offset.
			matrix.setTranslate( bitmap.getWidth() * -1 / 2, bitmap.getHeight() * -1 / 2);
			matrix.postScale( scale, scale );
			matrix.postTranslate( getWidth() / 2, getHeight() / 2 );
			matrix.postTranslate( offsetX, offsetY );
			canvas.drawBitmap(bitmap, matrix, null);
		} //if
	} // onDraw()

	// ---------------------------------------------------------------------------
	// タッチイベント
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float distance;

		switch( event.getActionMasked() ) {
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				touchDownX = event.getX();
				touchDownY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				distance = pointerDistance(event);
				// A zero distance enters mode 2, which waits for a move with a readable distance
				// before starting the pinch.
				if( distance == 0.0f ) {
					touchMode = 2;
				} else {
					touchMode = 3;
					pinchStartDistance = distance;
				} // if
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture and commits a pinch, so the remaining finger
				// does not drag until a new touch-down.
				if( touchMode == 3 ) {
					setClippingRateFixed(zoomScale);
					invalidate();
				}
				touchMode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				switch( touchMode ) {
					case 1: // ドラッグ処理
						// Adds the movement since the last event and then moves the reference
						// point, so the offsets build up in view pixels.
						offsetX += (event.getX() - touchDownX);
						offsetY += (event.getY() - touchDownY);
						touchDownX = event.getX();
						touchDownY = event.getY();
						invalidate();
						break;
					case 2: // 2本目指の挙動待ち
						distance = pointerDistance(event);
						if( distance != 0.0f ) {
							touchMode = 3;
							pinchStartDistance = distance;
						}
						break;
					case 3: // ピンチイン/ピンチアウト
						distance = pointerDistance(event);
						if( distance == 0.0f ) {
							; // エラー
						} else {
							// Ratio to the starting distance; for example, 200 px growing to 300
							// px gives a live zoom of 1.5.
							distance /= pinchStartDistance;
							setClippingRateZooming(distance);
							invalidate();
						} // if
						break;
				} // switch
				break;
		} // switch

		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	} // onTouchEvent

	// ---------------------------------------------------------------------------

	public void setImage( final Bitmap value ) {
		// Recycles the previous bitmap and resets all scales and offsets so the next draw refits
		// the new image; the caller must invalidate the view afterwards.
		if( bitmap != null ) {
			bitmap.recycle();
			bitmap = null;
		}

		initState();
		bitmap = value;
	}

}
