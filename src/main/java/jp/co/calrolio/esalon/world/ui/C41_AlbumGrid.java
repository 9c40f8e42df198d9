/*
 * Shows every stored capture in a three-column grid. Tapping a cell opens C30_Album on that path
 * with request 102; when it returns 113, the list is reread from the CaptureManager and given to
 * the adapter. The camera button just closes this screen. Import reuses C30_Album.importBitmap and
 * the same 51/106 → 103 chain as the album, ending in B13_HomeNew.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class C41_AlbumGrid extends BaseActivity
	implements AdapterView.OnItemClickListener {

	// ===========================================================================
	// Member Field
	// ===========================================================================

	private AlbumGridAdapter gridAdapter;
	/**
	 * Set once in onCreate to a third of clientWidth minus 12 pixels, with integer division; for
	 * example, 720 gives 228.
	 */
	int columnWidth;

	// ===========================================================================
	// Methods
	// ===========================================================================

	private void releaseAdapter() {
		// Clears the adapter's contents before dropping it; called from onDestroy.
		if( gridAdapter != null ) {
			gridAdapter.clear();
			gridAdapter = null;
		}
	}

	private void setupTopbar() {
		P10_Topbar topBar = (P10_Topbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c41_albumgrid_topbar);
		topBar.setPage(9);
	}

	private void setupBottombar() {
		P20_Bottombar bottomBar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_c41_albumgrid_bottombar);

		// カメラ
		bottomBar.addButton(0, 5, true, true,
			new AlbumGridCameraClickListener(this));

		// インポート
		bottomBar.addButton(3, 2, true, true,
			new AlbumGridImportClickListener(this));

	} // setupBottombar()

	/**
	 * Closes with no result set, returning to whichever screen started the grid.
	 */
	final void onCameraClicked() {
		ErrorReporter.logMessage("C41", "Camera Clicked!");

		// 終了
		finish();
	}

	/**
	 * Same picker choice as the album: 51 for an external picker and 106 for the in-app grid.
	 */
	final void onImportClicked() {
		ErrorReporter.logMessage("C41", "Import Clicked!");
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

	@Override
	public void finish() {
		ErrorReporter.collectGarbage();
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 結果処理
		super.onActivityResult(requestCode, resultCode, data);

		switch (ErrorReporter.toUnsignedShort(requestCode)) {
			case 51:
			case 106:
				// インポート
				if( resultCode != RESULT_CANCELED ) {
					// Shares the album's import logic, including its list cleanup and memory
					// dialog on failure.
					if( C30_Album.importBitmap(this, data) == true ) {
						Intent intent = new Intent(this, C51_RegistImportImage.class);
						startActivityForResult(intent, 103);
					}
				}
				break;

			case 103:
				// 画像編集の終了待ち
				if( resultCode == RESULT_OK ) {
					// 編集開始
					String id = data.getStringExtra("extra_target_id");
					// Unlike the album, no result code is set before finishing here.
					if( id != null ) {
						Intent intent = new Intent(this, B13_HomeNew.class);
						intent.putExtra("extra_target_id", id);
						startActivity(intent);

						// 終了
						finish();
					} else {
						new ErrorDialog(this, DialogType.ERROR_UNKNOWN, null).show();
					}
				}
				break;

			// Only 113 from the album triggers a reload; other results from it leave the grid as
			// it was.
			case 102:
				// 再描画を実行
				if( resultCode == 113 ) {
					ArrayList<String> list = EsalonApplication.getSessionHub().captureManager.readList();
					if( list == null ) {
						// メモリエラー
						new ErrorDialog(this, DialogType.ERROR_MEMORY, null).show();
					} else {
						// The adapter is updated even when the new list is empty, so deleted
						// photos disappear before the info dialog appears.
						gridAdapter.setPaths(list);
                        if( list.size() == 0 ) {
                            new ErrorDialog(this, DialogType.INFO_NO_TARGET, null).show();
                        }
					}
				}
				break;
			default:
				break;
		}
	} // onActivityResult()

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.oai_esalon_c41_albumgrid );

		gridAdapter = null;
		columnWidth = (EsalonApplication.getWindowSettings().clientWidth / 3) - 12;

		// 画像の取得
		ArrayList<String> list = EsalonApplication.getSessionHub().captureManager.readList();

		// トップバー設定
		setupTopbar();
		// ボトムバー設定
		setupBottombar();

		// Viewの生成・設定
		if( list == null ) {
			// メモリエラー
			new ErrorDialog(this, DialogType.ERROR_MEMORY, new AlbumGridFinishListener(this)).show();

		} else {
			// 渡した写真ファイルが0の場合の警告ダイアログ
			if( list.size() == 0 ) {
				// The grid is still built when the list is empty, so the import and camera buttons
				// stay usable after the dialog.
				new ErrorDialog(this, DialogType.INFO_NO_TARGET, null).show();
			}
			gridAdapter = new AlbumGridAdapter(this, list);
			GridView gridView = (GridView)findViewById(R.id.oai_esalon_c41_albumgrid_grid);
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAdapter();
	}

	/**
	 * Opens the pager on the tapped path; a null path from the adapter is ignored.
	 */
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		String targetId = gridAdapter.getPath(position);
		if( targetId != null ) {
			Intent intent = new Intent(this, C30_Album.class);
			intent.putExtra("extra_target_id", targetId );
			startActivityForResult(intent, 102 );
		}
	} // onItemClick()

}
