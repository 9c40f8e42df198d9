/*
 * Shows the current capture so the user can place it under a fixed marker, then starts analysis at
 * that point. loadImage puts CaptureManager's capture bitmap into the jaw view, falling back to a
 * bundled placeholder after a memory-error dialog. Decide reads the point through getJaw and
 * passes it to startAnalysis, which registers a result listener and shows a progress dialog if
 * startCapture accepts it. The result stays RESULT_CANCELED unless something else changes it.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.app.WindowSettings;
import jp.co.calrolio.esalon.world.composite.CaptureManager;

public class C51_RegistImportImage extends BaseActivity {

	// ===========================================================================
	// Member Field
	// ===========================================================================

	private C51_RegistImportImage_JawView jawView;
	/**
	 * Set only when analysis starts; releaseResources dismisses it in onDestroy.
	 */
	ErrorDialog progressDialog;

	DialogCallback resultCallback = new RegistImportCancelListener(this);

	// ===========================================================================
	// Methods
	// ===========================================================================

	private void startAnalysis( final Point jawPoint ) {
		// The listener is registered before startCapture so it is in place when the capture
		// begins. If startCapture returns false, no dialog is shown and nothing else happens.
		CaptureManager captureManager = EsalonApplication.getSessionHub().captureManager;
		captureManager.setListener( new RegistImportResultListener(this));
		if( captureManager.startCapture(jawPoint) == true ) {
			progressDialog = new ErrorDialog( this, DialogType.IN_ANALYZE, null );
			progressDialog.show();

			ErrorReporter.collectGarbage();
		}
	}

	private void releaseResources() {
		// 画像解析ビューと画像の破棄
		if( jawView != null ) {
			// Recycles the view's bitmap, whether it is the capture or the placeholder.
			jawView.recycle();
			jawView = null;
		}

		// ダイアログの削除
		if( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void setupTopbar() {
		P10_Topbar topBar = (P10_Topbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c51_jaw_topbar);
		topBar.setPage(10);
		// Shows topbar button 0 with no listener passed.
		topBar.setButton(0, true, true, null );
	}

	private void setupBottombar() {
		P20_Bottombar bottomBar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c51_jaw_bottombar);
		bottomBar.addButton(5,
			103, true, true,
			new RegistImportDecideClickListener(this));
	}

	final void onDecideClicked() {
		ErrorReporter.logMessage("C51", "Decide Clicked!");

		// The point is in bitmap pixels, clamped to the image bounds by getJaw.
		Point position = jawView.getJaw();
		startAnalysis(position);
	}

	private void loadImage() {
		CaptureManager captureManager = EsalonApplication.getSessionHub().captureManager;
		Bitmap image = captureManager.getCaptureBitmap();
		if( image == null ) {
			// 読み込み失敗
			new ErrorDialog(this, DialogType.ERROR_MEMORY, null).show();

			// ダミーを読み込む
			try {
				Resources res = getResources();
				image = BitmapFactory.decodeResource(res, R.drawable.alert_image_crash );
			} catch( Exception e ) {
				ErrorReporter.logException(this, e);
				// If even the placeholder cannot be decoded, the view is left without an image.
				return;
			} catch( OutOfMemoryError e ) {
				// 画像の読み込みができないと復旧不可能
				ErrorReporter.logException(this, e);
				return;
			}
		} // if

		// 画像の表示
		jawView.setImage( image );
		jawView.invalidate();
	} // loadImage()

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.oai_esalon_c51_registimportimage );
		// Set first so backing out reports a cancel to the album or grid.
		setResult( RESULT_CANCELED );

		progressDialog = null;
		jawView = (C51_RegistImportImage_JawView)findViewById(R.id.oai_esalon_c51_jaw_adjustment_image);
		setupTopbar();
		setupBottombar();

		WindowSettings settings = EsalonApplication.getWindowSettings();
		// Sizes the adjustment frame to the configured view size, centred.
		FrameLayout.LayoutParams viewLayout = new FrameLayout.LayoutParams(
			settings.viewWidth, settings.viewHeight, Gravity.CENTER );
		View adjust = findViewById(R.id.oai_esalon_c51_jaw_adjustment);
		adjust.setLayoutParams(viewLayout);

		loadImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 後始末
		releaseResources();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// タッチモードのリセット
		if( jawView != null ) {
			// Clears a gesture left half-finished when the screen was last left, so a stray move
			// cannot drag or zoom.
			jawView.resetTouchMode();
		}
	}

}
