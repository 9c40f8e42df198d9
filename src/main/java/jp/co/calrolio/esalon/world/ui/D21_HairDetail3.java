/*
 * Shows the detail page for one hair id taken from the launching intent. requestDetail hands that
 * id to the session's PageLoader. onResult then takes the text and four image flags, ordered
 * front, back, right, left. It renders the HTML text, shows a thumbnail for each part that has an
 * image, and puts the first available part in the main view. Tapping a thumbnail makes that part
 * the main image and dims the others. The hasImage flags are the shared state: every method that
 * reads them returns early while they are null, which is before a result arrives or after release.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.composite.PageLoader;

public class D21_HairDetail3 extends BaseActivity {
	DialogCallback errorCallback = new DetailCancelCallback(this);

	ErrorDialog	loadingDialog;
	private String hairId;
	private boolean[] hasImage;

	private void setupBottombar(int mode) {
		P20_Bottombar bar = (P20_Bottombar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_D21_hairdetail_bottombar);
		// Mode comes from the "extra_button_type" extra. A value of 1 gives two buttons that
		// finish with cancel or OK; any other value, including the default 0, gives a single OK
		// button.
		if (mode == 1) {
			bar.addButton(4, 100,
					true, true, new DetailCancelClickListener(this));			
			bar.addButton(5, 103,
					true, true, new DetailDecideClickListener(this));
		} else {
			bar.addButton(5, 101,
					true, true, new DetailOkClickListener(this));
		}
	}
	
	/**
	 * Null thumbnails fall back to the crash placeholder drawable, so a visible slot never stays
	 * blank.
	 */
	private void loadImage(int part, ImageView target) {
		PageLoader	loader = EsalonApplication.getSessionHub().pageLoader;
		Bitmap	image = loader.getThumbnail(hairId, part);
		if (image == null) {
			target.setImageResource(R.drawable.alert_image_crash);
		} else {
			target.setImageBitmap(image);			
		}
	}
	
	final void onResult(String hairId, boolean[] hasImage, String data, String title) {
		// A response for a different hair id is dropped. So is one arriving after release has
		// nulled this.hairId, because equals(null) is false.
		if (!hairId.equals(this.hairId)) return;

		// Exactly one flag per part is required; any other array leaves the screen untouched, text
		// included.
		if ((hasImage == null) || (hasImage.length != 4)) return;
		
		// Null or empty text is replaced with a fixed placeholder page, so the WebView still shows
		// something.
		if ((data == null) || (data.length() == 0)) {
			data = "<html><body bgcolor=\"#000000\" text=\"#bbbbbb\">no datas.</body><html>";
		}
		WebView	webView = (WebView)findViewById(R.id.oai_esalon_D21_hairdetail_text);
		webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		
		// The flags must be stored before updateImageViews and findFirstAvailable, because both
		// read the field.
		this.hasImage = hasImage;
		updateImageViews();
		
		// For example, flags {false, true, true, false} give masterPart 1 (back). All false gives
		// -1, and no main image is shown.
		int masterPart = findFirstAvailable();
		if (masterPart != -1) showDetail(masterPart);
	}
		
	/**
	 * The selected part is drawn fully opaque (0xff) and the other present parts at half alpha
	 * (0x80); absent parts are skipped because they are GONE.
	 */
	private void updateAlpha(int master) {
		if (hasImage == null) return;

		ImageView	iv = (ImageView)findViewById(R.id.oai_esalon_D21_hairdetail_front);
		if (hasImage[0]) {
			if (master == 0)
				iv.setAlpha(0xff);
			else
				iv.setAlpha(0x80);

		}
		iv = (ImageView)findViewById(R.id.oai_esalon_D21_hairdetail_back);
		if (hasImage[1]) {
			if (1 == master)
				iv.setAlpha(0xff);
			else
				iv.setAlpha(0x80);
		}
		iv = (ImageView)findViewById(R.id.oai_esalon_D21_hairdetail_right);
		if (hasImage[2]) {
			if (2 == master)
				iv.setAlpha(0xff);
			else
				iv.setAlpha(0x80);		
		}
		iv = (ImageView)findViewById(R.id.oai_esalon_D21_hairdetail_left);
		if (hasImage[3]) {
			if (3 == master)
				iv.setAlpha(0xff);
			else
				iv.setAlpha(0x80);		
		}
	}
	
	private void requestDetail(String hairId) {
		PageLoader	loader = EsalonApplication.getSessionHub().pageLoader;
		// The listener is set before load so the response is routed to this instance. The
		// communication dialog is shown only when load reports true.
		loader.setListener(new DetailResponseListener(this));
		if (loader.load(hairId)) {
			loadingDialog = new ErrorDialog(this, DialogType.IN_COMMUNICATION, null);
			loadingDialog.show();
			// ガーベッジ収集
			ErrorReporter.collectGarbage();
		} else
			loadingDialog = null;
	}
	
	private void showDetailImage(int master) {
		if (hasImage == null) return;
		// Indices outside 0..3 or parts without an image leave the main view unchanged.
		if (master < 0 || 4 <= master) return;
		if (!hasImage[master]) return;
		
		try {
			ImageView view = (ImageView) findViewById(R.id.oai_esalon_d21_detail_main_image);
			PageLoader loader = EsalonApplication.getSessionHub().pageLoader;
			Bitmap image = loader.getPage(hairId, master);
			if (image == null) {
				view.setImageResource(R.drawable.alert_image_crash);
			} else {
				view.setImageBitmap(image);
			}
		} catch (Exception e) {
			ErrorReporter.logException(this, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(this, e);
		}
	}
	
	private void showDetail(int master) {
		showDetailImage(master);
		updateAlpha(master);
		
		// ガーベッジ収集
		ErrorReporter.collectGarbage();
	}

	/**
	 * Cancel and Decide both return an empty Intent; OK returns no Intent.
	 */
	final void onCancelClicked() {
		ErrorReporter.logMessage("D21", "Cancel Clicked!");
		Intent	it = new Intent();
		setResult(Activity.RESULT_CANCELED, it);
		finish();
	}
	
	final void onDecideClicked() {
		ErrorReporter.logMessage("D21", "Decide Clicked!");
		Intent	it = new Intent();
		setResult(Activity.RESULT_OK, it);
		finish();		
	}
	
	final void onOkClicked() {
		ErrorReporter.logMessage("D21", "OK Clicked!");
		setResult(Activity.RESULT_OK);
		finish();		
	}

	private void updateImageViews() {
		if (hasImage == null) return;

		ImageView ivFront = (ImageView)findViewById(R.id.oai_esalon_D21_hairdetail_front);
		if (hasImage[0]) {
			loadImage(0, ivFront);
			ivFront.setVisibility(View.VISIBLE);
		} else {
			ivFront.setVisibility(View.GONE);
		}

		ImageView ivBack = (ImageView)findViewById(R.id.oai_esalon_D21_hairdetail_back);
		if (hasImage[1]) {
			loadImage(1, ivBack);
			ivBack.setVisibility(View.VISIBLE);
		} else {
			ivBack.setVisibility(View.GONE);
		}

		ImageView ivRight = (ImageView)findViewById(R.id.oai_esalon_D21_hairdetail_right);
		if (hasImage[2]) {
			loadImage(2, ivRight);
			ivRight.setVisibility(View.VISIBLE);
		} else {
			ivRight.setVisibility(View.GONE);
		}

		ImageView ivLeft = (ImageView)findViewById(R.id.oai_esalon_D21_hairdetail_left);
		if (hasImage[3]) {
			loadImage(3, ivLeft);
			ivLeft.setVisibility(View.VISIBLE);
		} else {
			ivLeft.setVisibility(View.GONE);
		}
	}

	private int findFirstAvailable() {
		if (hasImage == null) return -1;

		for (int i = 0; i < 4; i++) {
			if (hasImage[i]) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Also runs from onDestroy. Clearing hairId makes any late onResult fail its id check.
	 */
	public void release() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		hairId = null;
		hasImage = null;
	}
	
	public void onClickBack(View v) {
		// Index mapping used throughout: 0 front, 1 back, 2 right, 3 left. Before a result
		// arrives, these clicks do nothing.
		showDetail(1);
	}
	
	public void onClickFront(View v) {
		showDetail(0);
	}

	public void onClickLeft(View v)
	{
		showDetail(3);
	}
	
	public void onClickRight(View v) {
		showDetail(2);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.oai_esalon_d21_hairdetail);
		
		loadingDialog = null;
		
		Intent	it = getIntent();
		
		hasImage = null;
		int	mode = it.getIntExtra("extra_button_type", 0);
		hairId = it.getStringExtra("extra_hair_id");
		
		// Canceled is the default result, so leaving without a bottom-bar button reports cancel.
		setResult(RESULT_CANCELED);
		
		setupBottombar(mode);
		
		// Without a hair id no request is made, and the screen shows only the bottom bar.
		if (hairId != null) {
			requestDetail(hairId);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}
}
