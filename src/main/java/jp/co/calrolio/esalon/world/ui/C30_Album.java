/*
 * Shows the stored captures as a swipeable pager and lets the user delete the current one, open
 * the camera, return to the grid, import a picture, or send the current photo to editing.
 * importBitmap, which the grid screen also uses, decodes the picked image down to roughly 640x480
 * pixels and corrects its rotation. It then stores the image through the shared CaptureManager; on
 * success the registration screen starts with request 103, and the id it returns opens
 * B13_HomeNew. The result codes sent back are 112 on opening, 111 when leaving for the camera or
 * the editor, and 113 after an import with no id. The grid screen reloads its list only on 113.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import java.io.InputStream;
import java.util.ArrayList;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.composite.CaptureManager;

public class C30_Album extends BaseActivity {

	/**
	 * Holds the paths shown in the pager; stays null when readList fails and is reset to null by
	 * releaseAdapter in onDestroy.
	 */
	private AlbumPagerAdapter photoAdapter;

	/**
	 * Returns true only when a bitmap was decoded and saveBitmap accepted it. The bitmap is
	 * recycled in the finally block whether or not saving worked.
	 */
	public static boolean importBitmap( final Context context, final Intent intent ) {
		CaptureManager captureManager = EsalonApplication.getSessionHub().captureManager;

		Bitmap bitmap = null;
		boolean result = false;
		try {
			bitmap = C30_Album.loadBitmapFromIntent(context, intent);
			if( bitmap != null ) {
				if( captureManager.saveBitmap(bitmap) == true ) {
					result = true;
				}
			}
		} finally {
			if( bitmap != null ) {
				bitmap.recycle();
			}

			// 失敗時の後始末
			if( result == false ) {
				// This runs in finally, so an exception from loading or saving also clears the
				// list and shows the dialog before it propagates.
				captureManager.deleteList();
				new ErrorDialog(context, DialogType.ERROR_MEMORY, null).show();
			}
		}

		return result;
	} // importBitmap()

	/**
	 * Makes two passes over the intent's content URI. The first reads the media store ORIENTATION
	 * column, which stays 0 if there is no row or column or the query throws. The second decodes
	 * the stream, subsampled when large, and rotates it; null is returned if decoding throws or
	 * runs out of memory.
	 */
	private static Bitmap loadBitmapFromIntent( final Context context, final Intent intent ) {
		// 回転情報の取得
		int orientation = 0;
		Cursor cursor = null;
		try {
			Uri uri = intent.getData();
			String [] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
			cursor = context.getContentResolver().query( uri, orientationColumn, null, null, null );
			if( cursor != null && cursor.getCount() != 0 ) {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex( MediaStore.Images.Media.ORIENTATION );
				if( idx != -1 ) {
					orientation = cursor.getInt( idx );
				} // if
			} // if
		} catch( Exception e ) {
			ErrorReporter.logException(context, e);
		} catch( OutOfMemoryError e ) {
			ErrorReporter.logException(context, e);
		} finally {
			if( cursor != null ) {
				cursor.close();
			} // if
		} // try

		// 読み込み・リサイズ
		InputStream is = null;
		try {
			// リサイズ計算
			is = context.getContentResolver().openInputStream( intent.getData() );
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// Bounds-only decode fills outWidth/outHeight without allocating pixels; the stream is
			// used up, so it is closed and reopened for the real decode.
			BitmapFactory.decodeStream(is, null, opt );
			is.close();
			long resizeIndex = 1;
			Bitmap bitmap;
			// 必要なリサイズを決定
			long width = opt.outWidth;
			long height = opt.outHeight;
			long max = 640 * 480;
			if( (width * height) > max ) {
				// リサイズインデックスを調整
				long input = width * height;
				// Doubles the sample size until pixels divided by its square fit in 307200. For
				// 2592x1944 (5,038,848 px) the results are 1 → 5,038,848, 2 → 1,259,712, 4 →
				// 314,928 and 8 → 78,732, so inSampleSize becomes 8. The shift bound keeps the
				// value castable to int.
				while( input / (resizeIndex * resizeIndex) > max
					&& ((resizeIndex << 1) < Integer.MAX_VALUE) ) {
					resizeIndex <<= 1;
				} // while
				opt.inSampleSize = (int)resizeIndex;
				opt.inJustDecodeBounds = false;
				// リサイズ読み込み
				is = context.getContentResolver().openInputStream( intent.getData() );
				bitmap = BitmapFactory.decodeStream(is, null, opt );
			} else {
				// リサイズ指定なし
				is = context.getContentResolver().openInputStream( intent.getData() );
				// Images at or under the budget are decoded at full size with default options.
				bitmap = BitmapFactory.decodeStream( is );
			}

			// 向きの補正
			if( orientation != 0 ) {
				// Rotates by the stored degrees with filtering; the unrotated source is recycled
				// at once so only the rotated copy is returned.
				Matrix mat = new Matrix();
				mat.setRotate( orientation );
				Bitmap bitmapRotate = Bitmap.createBitmap( bitmap,
					0, 0,
					bitmap.getWidth(), bitmap.getHeight(),
					mat, true );
				bitmap.recycle();
				bitmap = bitmapRotate;
				ErrorReporter.collectGarbage();
			}

			return bitmap;

		} catch( Exception e ) {
			ErrorReporter.logException(context, e);
			return null;
		} catch( OutOfMemoryError e ) {
			ErrorReporter.logException(context, e);
			return null;
		} finally {
			// Closes whichever stream is open at this point, ignoring close errors so the return
			// value or null is kept.
			try { if( is != null ) { is.close(); } } catch( Exception e ) { }
		} // try
	} // loadBitmapFromIntent()


	/**
	 * Picks topbar page 7 when there are photos and 8 when the album is empty.
	 */
	private void updateTopbar(final boolean hasPhoto) {
		P10_Topbar topBar = (P10_Topbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c30_album_topbar);
		if( hasPhoto == true ) {
			topBar.setPage(7);
		} else {
			topBar.setPage(8);
		}
	} // updateTopbar()

	/**
	 * Only trash and decide take hasPhoto as their last boolean, and their second numbers (1 and
	 * 103) are the ids that updateBottombar toggles later.
	 */
	private void setupBottombar(final boolean hasPhoto) {
		P20_Bottombar bottomBar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c30_album_bottombar);

		// カメラ
		bottomBar.addButton(0, 5, true, true,
				new AlbumCameraButtonListener(this));

		// グリッド表示
		bottomBar.addButton(1, 0, true, true,
				new AlbumGridButtonListener(this));

		// 削除
		bottomBar.addButton(2, 1, true, hasPhoto,
				new AlbumTrashButtonListener(this));

		// インポート
		bottomBar.addButton(3, 2, true, true,
				new AlbumImportButtonListener(this));

		// 決定
		bottomBar.addButton(5, 103, true, hasPhoto,
				new AlbumDecideButtonListener( this));
	}

	/**
	 * Called from onDeleteClicked only when the last photo has been removed.
	 */
	private void updateBottombar( final boolean hasPhoto ) {
		P20_Bottombar bottomBar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c30_album_bottombar);
		bottomBar.setButtonEnabled(1, hasPhoto);
		bottomBar.setButtonEnabled(103, hasPhoto);
	}

	private void releaseAdapter() {
		if( photoAdapter != null ) {
			photoAdapter.clear();
			photoAdapter = null;
		}
	}

	/**
	 * CLEAR_TOP reuses a camera screen already in the stack instead of stacking another. Result
	 * 111 is returned before this screen closes.
	 */
	final void onCameraClicked() {
		ErrorReporter.logMessage("C30", "Camera Clicked!");

		// カメラ画面へ遷移
		Intent intent = new Intent(this, C11_CameraPreview.class);
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity(intent);

		// 終了
		setResult(111);
		finish();
	}

	final void onGridClicked() {
		ErrorReporter.logMessage("C30", "Grid Clicked!");
		// 終了
		finish();
	}

	/**
	 * Nothing is deleted here; a confirmation dialog is shown whose listener receives this
	 * activity.
	 */
	final void onTrashClicked() {
		ErrorReporter.logMessage("C30", "Trash Clicked!");

		ErrorDialog errorDialog = new ErrorDialog( this, DialogType.CONFIRM_DEL_MY_ALBUM,
				new AlbumDeleteResultListener(this) );
		errorDialog.show();
	}

	/**
	 * Request 51 goes to an external picker and 106 to the in-app grid; onActivityResult handles
	 * both the same way.
	 */
	final void onImportClicked() {
		ErrorReporter.logMessage("C30", "Import Clicked!");
		// インポート
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// With no activity to answer ACTION_PICK, the in-app grid C52 picks the image instead.
		if( getPackageManager().resolveActivity(intent, 0) == null ) {
			startActivityForResult(new Intent(this, C52_ImportImageGrid.class), 106);
		} else {
			startActivityForResult(intent, 51);
		}
	}

	/**
	 * The current page's path goes to B13_HomeNew as extra_target_id; when getPath gives null the
	 * click does nothing.
	 */
	final void onDecideClicked() {
		ErrorReporter.logMessage("C30", "Decide Clicked!");

		// 選択したアイテムを編集変更する
		ViewPager pager = (ViewPager)findViewById(R.id.oai_esalon_c30_album_pager);
		int index = pager.getCurrentItem();
		String id = photoAdapter.getPath(index);
		if( id != null ) {
			Intent intent = new Intent(this, B13_HomeNew.class);
			intent.putExtra("extra_target_id", id);
			startActivity(intent);

			// 終了
			setResult(111);
			finish();
		}
	}

	/**
	 * On a failed delete only the storage error shows and the pager is untouched. On success the
	 * page is removed, and the bars switch to the empty state after the last photo. The mannequin
	 * is deleted once isUnused reports the id unused, and the screen closes when nothing is left.
	 */
	final void onDeleteClicked() {
		ViewPager pager = (ViewPager)findViewById(R.id.oai_esalon_c30_album_pager);
		int index = pager.getCurrentItem();
		String id = photoAdapter.getPath(index);

		// ファイル削除
		CaptureManager captureManager = EsalonApplication.getSessionHub().captureManager;
		if( captureManager.deleteOriginal(id) == false ) {
			// 失敗
			new ErrorDialog(this, DialogType.ERROR_STORAGE, null).show();
		} else {
			// 成功

			// UI更新
			photoAdapter.removeItem(index);
			// Remembered so finish runs only after the mannequin cleanup below.
			boolean isEmpty = false;
			if( photoAdapter.size() <= 0 ) {
				isEmpty = true;
				updateBottombar(false);
				updateTopbar(false);
			}

			// サムネイルが不要なら削除
			if( captureManager.isUnused(id) == true ) {
				captureManager.deleteMannequin(id);
			}

			// 最後の1枚の場合
			if( isEmpty == true ) {
				finish();
			}
		}
	} // onDeleteClicked()

	@Override
	public void finish() {
		// Every exit from this screen calls finish, so garbage collection is requested each time
		// it closes.
		ErrorReporter.collectGarbage();
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 結果処理
		super.onActivityResult(requestCode, resultCode, data);

		// Both import requests import the picked data only when the result is not a cancel, and
		// start the registration screen with 103 if saving worked.
		switch (ErrorReporter.toUnsignedShort(requestCode)) {
			case 51:
			case 106:
				// インポート
				if( resultCode != RESULT_CANCELED ) {
					if( importBitmap(this, data) == true ) {
						Intent intent = new Intent(this, C51_RegistImportImage.class);
						startActivityForResult(intent, 103);
					}
				}
				break;

			case 103:
				// 画像編集の終了待ち
				if( resultCode == RESULT_OK ) {
					// 113 is replaced by 111 when the editor starts, so 113 reaches the caller
					// only when no id came back.
					setResult(113);

					// 編集開始
					String id = data.getStringExtra("extra_target_id");
					if( id != null ) {
						Intent intent = new Intent(this, B13_HomeNew.class);
						intent.putExtra("extra_target_id", id);
						startActivity(intent);

						// 終了
						setResult(111);
						finish();
					} else {
						new ErrorDialog(this, DialogType.ERROR_UNKNOWN, null).show();
					}
				}
				break;

			default:
				break;
		}
	} // onActivityResult()

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oai_esalon_c30_album);
		String targetId = getIntent().getStringExtra("extra_target_id");

		// Default result, kept if the user simply backs out.
		setResult(112);

		// 画像の取得
		photoAdapter = null;
		ArrayList<String> list = EsalonApplication.getSessionHub().captureManager.readList();
		// A null list from readList means a memory error, while an empty list means the album has
		// no photos.
		boolean hasPhoto = (list == null) ? false : (list.size() != 0);
		// トップバー設定
		updateTopbar(hasPhoto);
		// ボトムバー設定
		setupBottombar(hasPhoto);

		// Viewの生成・設定
		if( list == null ) {
			// メモリエラー
			new ErrorDialog(this, DialogType.ERROR_MEMORY, new AlbumErrorListener(this)).show();

		} else {
			photoAdapter = new AlbumPagerAdapter( this, list );
			ViewPager pager = (ViewPager)findViewById(R.id.oai_esalon_c30_album_pager);
			pager.setAdapter(photoAdapter);

			if( targetId != null ) {
				// Opens directly on the page the grid tapped, without a scroll animation.
				pager.setCurrentItem( photoAdapter.indexOfPath(targetId), false );
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAdapter();
	}

}
