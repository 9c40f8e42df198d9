/*
 * Edits one saved composite of a mannequin image and a hair image, identified by the
 * "extra_composite_id" extra. onCreate loads the CompositeInfo from the repository, sets up the
 * bars, creates a MannequinCompositor sized to the window settings, and starts loading the hair
 * files through FileCache. composeImage loads the mannequin image from CaptureManager, builds the
 * composite, reapplies the stored transform and color, and enables the edit buttons. Gesture,
 * button and color fragments swap into one placeholder, each bound to the same compositor. Save
 * copies the compositor's values into a new CompositeInfo, renders the result and stores both in
 * the repository. onResult here finishes the activity, so any error dialog given this as its
 * callback ends the screen once it reports a result.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.app.WindowSettings;
import jp.co.calrolio.esalon.world.composite.CaptureManager;
import jp.co.calrolio.esalon.world.composite.CompositeInfo;
import jp.co.calrolio.esalon.world.composite.FileCache;

public class E10_Edit extends BaseActivity implements EditClickHandler, DialogCallback {
	ErrorDialog	loadingDialog = null;
	
	private Fragment	currentFragment = null;
	private CompositeInfo	compositeInfo = null;
	MannequinCompositor	compositor = null;
	
	private E1x_CompositeView	compositeView = null;

	private void setupTopbar(int mode) {
		P10_Topbar	bar = (P10_Topbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_e10_edit_topbar);
		
		// Mode 1, 2 and 3 select pages 12, 13 and 14; any other mode keeps 12.
		int n = 12;
		switch (mode) {
		case 1:
			n = 12;
			break;
		case 2:
			n = 13;
			break;
		case 3:
			n = 14;
			break;
		}
		bar.setPage(n);
	}
	
	private void setLeftbarHairInfo(String thumbnailKey, String hairId) {
		E1x_Edit_leftbar	bar = (E1x_Edit_leftbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_e10_edit_leftbar);
		
		bar.setHairInfo(thumbnailKey, hairId);
	}
	
	/**
	 * Each mode creates a new fragment and binds it to the shared compositor. A failed bind shows
	 * the memory dialog and returns before the transaction, so the previous fragment stays in
	 * place. An unknown mode shows the generic error.
	 */
	private void switchFragment(int mode) {
		BaseEditFragment	fragment = null;

		// ガーベッジ収集
		ErrorReporter.collectGarbage();
		
		try {
			switch (mode) {
			case 1:
				fragment = new EditGestureFragment();
				if (!((EditGestureFragment)fragment).bind(compositor)) {
					ErrorDialog error = new ErrorDialog(this, DialogType.ERROR_MEMORY, this);
					error.show();							
					return;
				}
				break;
			case 2:
				fragment = new EditButtonFragment();
				if (!((EditButtonFragment)fragment).setTarget(compositor)) {
					ErrorDialog error = new ErrorDialog(this, DialogType.ERROR_MEMORY, this);
					error.show();							
					return;
				}
				break;
			case 3:
				fragment = new E13_Edit_color();
				if (!((E13_Edit_color)fragment).setAdjustData(compositor)) {
					ErrorDialog error = new ErrorDialog(this, DialogType.ERROR_MEMORY, this);
					error.show();							
					return;
				}
				break;
			default:
				ErrorDialog error = new ErrorDialog(this, DialogType.ERROR_UNKNOWN, this);
				error.show();			
				return;
			}
		} catch (Exception e) {
			ErrorReporter.logException(this, e);
			ErrorDialog error = new ErrorDialog(this, DialogType.ERROR_UNKNOWN, this);
			error.show();			
			return;
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(this, e);
			ErrorDialog error = new ErrorDialog(this, DialogType.ERROR_MEMORY, this);
			error.show();			
			return;
		}
		
		// currentFragment is updated only after a successful bind.
		currentFragment = fragment;
		
		FragmentManager			manager = getSupportFragmentManager();
		FragmentTransaction		transaction = manager.beginTransaction();
		
		transaction.replace(R.id.oai_esalon_e10_edit_placeholder, currentFragment);
		transaction.commit();
	}
	
	private void setEditButtonsEnabled(boolean enabled) {
		FragmentManager	manager = getSupportFragmentManager();
		E1x_Edit_leftbar	leftBar = (E1x_Edit_leftbar)manager.findFragmentById(R.id.oai_esalon_e10_edit_leftbar);
		
		leftBar.setButtonsEnabled(enabled);
		
		P20_Bottombar	bottomBar = 
				(P20_Bottombar)manager.findFragmentById(R.id.oai_esalon_e10_edit_bottombar);
		
		// These toggle the undo (7) and save (102) buttons, which setupBottombar adds with a false
		// fourth argument; cancel is not affected. composeImage turns them on once a composite
		// exists.
		bottomBar.setButtonEnabled(7, enabled);
		bottomBar.setButtonEnabled(102, enabled);
	}
	
	/**
	 * The view's adjust data is cleared before the compositor is reset, so the view no longer
	 * holds the compositor when it is reset.
	 */
	private void release() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		currentFragment = null;
		compositeInfo = null;
		if (compositeView != null) {
			compositeView.clearAdjData();
			compositeView = null;
		}
		if (compositor != null) {
			compositor.reset();
			compositor = null;
		}	
	}
	
	private void setupBottombar() {
		P20_Bottombar bar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_e10_edit_bottombar);
		
		bar.addButton(0, 7,
				true, false, new EditUndoClickListener(this));

		bar.addButton(4, 100,
				true, true, new EditCancelClickListener(this));
		bar.addButton(5, 102,
				true, false, new EditSaveClickListener(this));
	}
	
	final void onUndoClicked() {
		ErrorReporter.logMessage("E10", "Trush Clicked!");
		// Resetting is confirmed through EditConfirmCallback instead of being done directly.
		ErrorDialog	error = new ErrorDialog(this, DialogType.CONFIRM_EDIT_RESET,
				new EditConfirmCallback(this));
		error.show();
	}
	
	final void onCancelClicked() {
		ErrorReporter.logMessage("E10", "Cancel Clicked!");
		// The result stays canceled, as set in onCreate.
		finish();
	}
	
	final void onSaveClicked() {
		ErrorReporter.logMessage("E10", "Save Clicked!");
		// RESULT_OK is set only after the save succeeds. On failure, the dialog uses
		// EditFinishCallback.
		if (saveComposite()) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			ErrorDialog	error = new ErrorDialog(this, DialogType.ERROR_EDIT_SAVE,
					new EditFinishCallback(this));
			error.show();
		}
	}
	
	private void initCompositor() {
		try {
			WindowSettings settings = EsalonApplication.getWindowSettings();
			
			// The view and the compositor get the same width and height, so compositor coordinates
			// line up with the view's pixels.
			android.widget.FrameLayout.LayoutParams	param = 
					new android.widget.FrameLayout.LayoutParams(settings.viewWidth, settings.viewHeight,
					Gravity.CENTER);
			
			compositeView = (E1x_CompositeView)this.findViewById(R.id.oai_esalon_e10_edit_composite_view);
			compositeView.setLayoutParams(param);
			
			compositor = new MannequinCompositor();
			compositor.setViewSize(settings.viewWidth, settings.viewHeight);
			compositeView.setAdjData(compositor);
			
			// If the repository returned no composite, loadFiles throws on compositeInfo.hairId.
			// The catch below then logs it and finishes.
			loadFiles();
		} catch (Exception e) {
			ErrorReporter.logException(this, e);
			finish();
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(this, e);
			finish();
		}
	}
	
	private void loadFiles() {
		// Releasing the previous mannequin and hair comes before a new load starts.
		compositor.releaseMannequin();
		compositor.releaseHair();
	
		FileCache	loader = EsalonApplication.getSessionHub().fileCache;
		loader.setListener(new EditImageResponseListener(this));
		
		if (loader.startLoad(compositeInfo.hairId)) {
			loadingDialog = new ErrorDialog(this, DialogType.IN_COMMUNICATION, null);
			loadingDialog.show();
		} else 
			loadingDialog = null;
	}
	
	final void composeImage() {
		// Each step stops at the first failure. Only a complete composite leads to applying
		// values, redrawing and enabling the edit buttons.
		if (!prepareBaseImage()) return;
		
		if (!compositor.canComposite()) {
			ErrorDialog error = new ErrorDialog(this, DialogType.ERROR_UNKNOWN, this);
			error.show();
			return;
		}
		
		if (!compositor.createComposite()) {
			ErrorDialog error = new ErrorDialog(this, DialogType.ERROR_UNKNOWN, this);
			error.show();
			return;
		}		
		applyCompositeInfo();
		refresh();
		setEditButtonsEnabled(true);
	}
	
	private boolean prepareBaseImage() {
		CaptureManager	manager = EsalonApplication.getSessionHub().captureManager;
		Bitmap	image = null;
		Rect	illustRect = null;
		
		compositor.releaseMannequin();

		// 読み込めなかった場合はガーベッジ収集して再試行する
		for (int i = 0; i < 3; i++) {
			if (illustRect == null) {
				illustRect = manager.readBounds(compositeInfo.targetId);
			}
			if (image == null) {
				image = manager.loadImage(compositeInfo.targetId, true);
			}
			if ((illustRect != null) && (image != null)) {
				compositor.setMannequin(image, illustRect);
				return true;
			}
			
			// ガーベッジ収集
			ErrorReporter.collectGarbage();
		}

		new ErrorDialog(this, DialogType.ERROR_MEMORY, this).show();
		return false;
	}
	
	private void applyCompositeInfo() {
		if ((compositor == null) || (compositeInfo == null)) return;
		
		// Both resets come first so nothing from an earlier edit survives the values applied
		// below.
		compositor.resetTransform();
		compositor.resetResult();

		compositor.setScaledOffsetX(compositeInfo.moveH);
		compositor.setScaledOffsetY(compositeInfo.moveV);
		compositor.setZoom(compositeInfo.scaleSize);
		compositor.setStretchX(compositeInfo.scaleH);
		compositor.setStretchY(compositeInfo.scaleV);
		compositor.setRotation(compositeInfo.angle);
		compositor.setFlipped(compositeInfo.reverse);
		compositor.setBrightness(compositeInfo.brightness);
		
		if (!compositeInfo.hasColor) {
			compositor.setOverlayImage(null, 0);
		} else {
			// A temporary color fragment is used only to apply the stored color value. Its data is
			// released in finally even if applying throws.
			E13_Edit_color	f = null;
			try {
				f = new E13_Edit_color();
				if (f.setAdjustData(compositor)) {
					f.applyColor(compositeInfo.color);
				}
			} finally {
				if (f != null) {
					f.releaseData();
				}
			}
		}
	}
	
	private CompositeInfo buildCompositeInfo() {
		CompositeInfo	info = null;
		if ((compositor == null) || (compositeInfo == null)) return null;
		
		try {
			info = new CompositeInfo();
			
			// The ids are copied from the loaded info, and every edit value is read back from the
			// compositor.
			info.compositeId = compositeInfo.compositeId;
			info.targetId = compositeInfo.targetId;
			info.hairId = compositeInfo.hairId;
			
			info.moveH = compositor.getScaledOffsetX();
			info.moveV = compositor.getScaledOffsetY();
			info.scaleSize = compositor.getZoom();
			info.scaleH = compositor.getStretchX();
			info.scaleV = compositor.getStretchY();
			info.angle = compositor.getRotation();
			info.reverse = compositor.isFlipped();
			info.brightness = compositor.getBrightness();

			// The color counts as set exactly when the compositor holds a result image; the saved
			// value is its source type.
			if (compositor.getResultImage() == null) {
				info.hasColor = false;
				info.color = 0;
			} else {
				info.hasColor = true;
				info.color = compositor.getSourceType();
			}
		} catch (Exception e) {
			ErrorReporter.logException(this, e);
			info = null;
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(this, e);
			info = null;
		}
		
		return info;
	}
	
	private boolean saveComposite() {
		boolean	result = false;
		CompositeInfo	info = null;
		Bitmap	bmp = null;
		
		// Each step returns false at its first failure. The finally block recycles the rendered
		// bitmap on every path after rendering, including a failed save.
		try {
			info = buildCompositeInfo();
			if (info == null) return false;
			bmp = compositor.renderResult();
			if (bmp == null) return false;
			result = EsalonApplication.getSessionHub().compositeRepository.saveEntry(info.compositeId, info, bmp);
			if (!result) return false;
		} finally {
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
		}
		return result;
	}
	
	final void resetEdit() {
		compositor.resetTransform();
		compositor.resetResult();
		
		FragmentManager	m = getSupportFragmentManager();
		Fragment f = m.findFragmentById(R.id.oai_esalon_e10_edit_placeholder);
		if (f != null) {
			// The gesture fragment has no controls to refresh; the button and color fragments
			// resync theirs to the reset values.
			if (f instanceof EditGestureFragment) {
			} else if (f instanceof EditButtonFragment) {
				((EditButtonFragment)f).refreshSeekBars();
			} else if (f instanceof E13_Edit_color) {
				((E13_Edit_color)f).refreshProgress();
			}
		}
		
		refresh();
	}
	
	// ダイアログの結果を受けたら画面を閉じる
	@Override
	public void onResult(DialogResult result) {
		finish();
	}

	public void refresh() {
		if (compositeView != null) {
			// invalidate schedules a redraw of the composite view from the compositor's current
			// state.
			compositeView.invalidate();
		}	
	}

	@Override
	public void onClickButton(View v) {
		// The fragment and the top-bar page use the same mode number: 1 for gesture, 2 for
		// buttons, 3 for color.
		switchFragment(2);
		setupTopbar(2);
	}

	@Override
	public void onClickColor(View v) {
		switchFragment(3);
		setupTopbar(3);
	}

	@Override
	public void onClickGesture(View v) {
		switchFragment(1);
		setupTopbar(1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.oai_esalon_e10_edit);

		String	compositeId = getIntent().getStringExtra("extra_composite_id");
		setResult(Activity.RESULT_CANCELED);		
		compositeInfo = EsalonApplication.getSessionHub().compositeRepository.getComposite(compositeId);
		// A missing composite shows an error, but setup continues so the bars are still built.
		if (compositeInfo == null) {
			new ErrorDialog(this, DialogType.ERROR_UNKNOWN, this).show();
		}

		setupTopbar(1);
		if (compositeInfo == null) {
			setLeftbarHairInfo(null, null);
		} else {
			setLeftbarHairInfo(compositeInfo.compositeId, compositeInfo.hairId);
		}
		setupBottombar();
		initCompositor();
		
		// Editing starts in gesture mode, matching setupTopbar(1) above.
		switchFragment(1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}
}
