/*
 * Runs the home screen, which shows saved composites in a ViewPager, the current composite's
 * details in the leftbar fragment, and a topbar and bottombar. onCreate picks an enabled state
 * with the first composite selected, or an empty, disabled state when extra_new_seq is true, no
 * ids exist or the first composite cannot be loaded. The package-private methods are the hooks
 * that the listener and dialog-callback objects created here can call: delete and export act on
 * the pager's current item, and grid and edit results come back through onActivityResult. finish()
 * only asks for confirmation; exitApplication destroys the application and really finishes, and
 * onDestroy then kills the process.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.ArrayList;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.composite.CaptureManager;
import jp.co.calrolio.esalon.world.composite.CompositeInfo;
import jp.co.calrolio.esalon.world.composite.CompositeRepository;
import jp.co.calrolio.esalon.world.composite.ImageFiles;

public class B11_Home extends BaseActivity {
	private HomePagerAdapter pagerAdapter;

	/**
	 * Does nothing until setupPager has created the adapter. It shows an unknown-error dialog when
	 * the repository has no composite for the id at that position.
	 */
	void showCompositeAt(int position) {
		if (pagerAdapter != null) {
			String compositeId = pagerAdapter.getImagePath(position);
			CompositeRepository repository = EsalonApplication.getSessionHub().compositeRepository;
			CompositeInfo info = repository.getComposite(compositeId);
			if (info == null) {
				new ErrorDialog(this, DialogType.ERROR_UNKNOWN, null).show();
			} else {
				updateLeftbar(compositeId, info.targetId, info.hairId);
			}
		}
	}

	/**
	 * Any null id switches the leftbar to mode 1 with all data cleared; otherwise mode 0 shows the
	 * given composite.
	 */
	private void updateLeftbar(String compositeId, String mannequinId, String hairId) {
		B1x_Home_leftbar fragment = (B1x_Home_leftbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b11_home_leftbar);
		if (compositeId == null || mannequinId == null || hairId == null) {
			fragment.setMode(1);
			fragment.setData(null, null, null);
		} else {
			fragment.setMode(0);
			fragment.setData(compositeId, mannequinId, hairId);
		}
	}

	/**
	 * compositeIds may be null, in which case the adapter starts empty.
	 */
	private void setupPager(ArrayList<String> compositeIds) {
		pagerAdapter = new HomePagerAdapter(this, compositeIds);
		ViewPager pager = (ViewPager)findViewById(R.id.oai_esalon_b11_home_pager);
		pager.setOnPageChangeListener(new HomePageChangeListener(this));
		pager.setAdapter(pagerAdapter);
	}

	/**
	 * Page 1 is shown when composites exist and page 2 for the empty state, the same page
	 * onDeleteCurrent switches to after the last item is removed.
	 */
	private void setupTopbar(boolean screenEnabled) {
		P10_Topbar topbar = (P10_Topbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b11_home_topbar);
		topbar.setButton(0, false, false, null);
		if (screenEnabled) {
			topbar.setPage(1);
		} else {
			topbar.setPage(2);
		}
	}

	/**
	 * Grid, trash and export follow screenEnabled, while the settings button is always enabled.
	 */
	private void setupBottombar(boolean screenEnabled) {
		P20_Bottombar bottombar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b11_home_bottombar);
		bottombar.addButton(0, 0, true, screenEnabled, new HomeGridActionListener(this));
		bottombar.addButton(1, 1, true, screenEnabled, new HomeTrashActionListener(this));
		bottombar.addButton(2, 3, true, screenEnabled, new HomeExportActionListener(this));
		bottombar.addButton(5, 6, true, true, new HomeSettingActionListener(this));
	}

	/**
	 * The ids 0, 1 and 3 match the second argument given to addButton for grid, trash and export,
	 * so the settings button (6) is left enabled.
	 */
	private void setBottombarEnabled(boolean screenEnabled) {
		P20_Bottombar bottombar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b11_home_bottombar);
		bottombar.setButtonEnabled(0, screenEnabled);
		bottombar.setButtonEnabled(1, screenEnabled);
		bottombar.setButtonEnabled(3, screenEnabled);
	}

	/**
	 * Detaches the adapter from the pager before clearing it. onCreate always assigns pagerAdapter
	 * through setupPager, so it is non-null here.
	 */
	private void releasePager() {
		ViewPager pager = (ViewPager)findViewById(R.id.oai_esalon_b11_home_pager);
		pager.setAdapter(null);
		pagerAdapter.clear();
		pagerAdapter = null;
	}

	/**
	 * Calls super.finish() directly, because this class's finish() only shows the exit dialog.
	 */
	final void exitApplication() {
		((EsalonApplication)getApplication()).destroy();
		super.finish();
	}

	final void onGridClicked() {
		ErrorReporter.logMessage("B11", "Grid Clicked!");
		Intent intent = new Intent(this, B21_HomeGrid.class);
		// Request 101 is matched in onActivityResult, which jumps the pager to the chosen
		// composite.
		startActivityForResult(intent, 101);
	}

	final void onTrashClicked() {
		ErrorReporter.logMessage("B11", "Trush Clicked!");
		new ErrorDialog(this, DialogType.CONFIRM_DEL_COMPOSITE_ALBUM, new HomeDeleteResultListener(this)).show();
	}

	final void onExportClicked() {
		ErrorReporter.logMessage("B11", "Export Clicked!");
		new ErrorDialog(this, DialogType.CONFIRM_STORE_EXTERNAL, new HomeExportResultListener(this)).show();
	}

	final void onSettingClicked() {
		ErrorReporter.logMessage("B11", "Setting Clicked!");
		Intent intent = new Intent(this, S01_Setting.class);
		startActivityForResult(intent, 201);
	}

	/**
	 * removeComposite returns the composite's capture id, or null when removal failed. After a
	 * removal the same position shows the following item; when the last item was deleted it falls
	 * back one. Example: with 3 items, deleting position 2 leaves a count of 2, 2 < 2 fails, and
	 * position 1 is shown.
	 */
	final void onDeleteCurrent() {
		ViewPager pager = (ViewPager)findViewById(R.id.oai_esalon_b11_home_pager);
		int position = pager.getCurrentItem();
		String compositeId = pagerAdapter.getImagePath(position);

		CompositeRepository repository = EsalonApplication.getSessionHub().compositeRepository;
		String captureId = repository.removeComposite(compositeId);
		if (captureId == null) {
			new ErrorDialog(this, DialogType.ERROR_STORAGE, null).show();
		} else {
			pagerAdapter.removeImage(position);

			int count = pagerAdapter.size();
			// Empty after the delete: the screen returns to the same disabled state onCreate uses
			// when there are no composites.
			if (count <= 0) {
				updateLeftbar(null, null, null);
				setBottombarEnabled(false);
				P10_Topbar topbar = (P10_Topbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b11_home_topbar);
				topbar.setPage(2);
			} else {
				if (position < count) {
					showCompositeAt(position);
				} else {
					showCompositeAt(count - 1);
				}
			}

			CaptureManager manager = EsalonApplication.getSessionHub().captureManager;
			// The capture's mannequin is deleted only when the capture manager reports that no
			// composite uses it any more.
			if (manager.isUnused(captureId)) {
				manager.deleteMannequin(captureId);
			}
		}
	}

	/**
	 * exportFile returns the exported file, or null on a storage error. The file is registered in
	 * MediaStore's external images with its path, size, name, MIME type and title, then offered
	 * through a share chooser as a file URI.
	 */
	final void onExportImage() {
		ViewPager pager = (ViewPager)findViewById(R.id.oai_esalon_b11_home_pager);
		int position = pager.getCurrentItem();
		String compositeId = pagerAdapter.getImagePath(position);

		CompositeRepository repository = EsalonApplication.getSessionHub().compositeRepository;
		File file = repository.exportFile(compositeId);
		if (file == null) {
			new ErrorDialog(this, DialogType.ERROR_STORAGE, null).show();
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, ImageFiles.contentType(file));
			values.put(MediaStore.Images.ImageColumns.TITLE, ImageFiles.fileBaseName(file));

			ContentResolver resolver = getContentResolver();
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

			startActivityForResult(
					Intent.createChooser(intent, getResources().getString(R.string.oai_esalon_msgtitle_export)),
					52);
		}
	}

	/**
	 * Back and finish only ask for exit confirmation; HomeExitResultListener decides what happens
	 * next.
	 */
	@Override
	public void finish() {
		new ErrorDialog(this, DialogType.CONFIRM_EXIT, new HomeExitResultListener(this)).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The support library delivers requests started by a fragment with the fragment index in
		// the upper 16 bits, so 105 from the leftbar's edit screen reaches this switch only in
		// that form.
		switch (ErrorReporter.toUnsignedShort(requestCode)) {
		case 101:
			if (resultCode == RESULT_OK) {
				// B21_HomeGrid puts the picked composite id into this extra only when it returns
				// RESULT_OK.
				String compositeId = data.getStringExtra("extra_composite_id");
				if (compositeId == null) {
					new ErrorDialog(this, DialogType.ERROR_UNKNOWN, null).show();
				} else {
					ViewPager pager = (ViewPager)findViewById(R.id.oai_esalon_b11_home_pager);
					int position = pagerAdapter.indexOfPath(compositeId);
					pager.setCurrentItem(position, false);
				}
			}
			break;
		case 105:
			if (resultCode == RESULT_OK) {
				// After an edit the pages are redrawn so the changed composite image is shown.
				pagerAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These defaults give the empty, disabled state unless the branch below finds a loadable
		// first composite.
		String compositeId = null;
		String mannequinId = null;
		String hairId = null;
		boolean screenEnabled = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.oai_esalon_b11_home);

		ArrayList<String> compositeIds = null;
		boolean newSequence = getIntent().getBooleanExtra("extra_new_seq", false);
		if (newSequence) {
			screenEnabled = false;
		} else {
			CompositeRepository repository = EsalonApplication.getSessionHub().compositeRepository;
			compositeIds = repository.listIds();
			if (compositeIds == null || compositeIds.size() <= 0) {
				screenEnabled = false;
				compositeIds = null;
			} else {
				screenEnabled = true;
				compositeId = compositeIds.get(0);
				CompositeInfo info = repository.getComposite(compositeId);
				if (info == null) {
					new ErrorDialog(this, DialogType.ERROR_UNKNOWN, null).show();
					screenEnabled = false;
					compositeIds = null;
					compositeId = null;
				} else {
					mannequinId = info.targetId;
					hairId = info.hairId;
				}
			}
		}

		// Null until setupPager runs, so showCompositeAt stays a no-op while the bars are being
		// set up.
		pagerAdapter = null;
		setupTopbar(screenEnabled);
		updateLeftbar(compositeId, mannequinId, hairId);
		setupBottombar(screenEnabled);

		// compositeIds may be null here, meaning the pager starts empty.
		setupPager(compositeIds);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy always runs releasePager, even when the process is about to be killed.
		releasePager();
		// After exitApplication has destroyed the application state, the whole process is
		// killed so the next launch starts clean.
		if (EsalonApplication.isDestroyed()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
