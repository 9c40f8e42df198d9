/*
 * A fragment holding the ids of the selected composite, its mannequin and its hair, plus a mode
 * that decides which leftbar buttons are enabled. The ids decide the thumbnail and which screens
 * the buttons open: hair selection with the mannequin id, the editor for the composite (request
 * 105, matched by B11_Home), hair detail, or the camera preview for a new capture. updateButtons
 * and updateThumbnail need the activity's views, so they run only when the fragment is ready.
 * onDestroy resets everything to mode 2 and not ready.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.composite.CompositeRepository;

/**
 * Leftbar fragment shared by home screens. Setters may run before the view exists; they only store
 * values until onActivityCreated() marks the fragment ready.
 */
public class B1x_Home_leftbar extends BaseEditFragment {
	// 0: composite selected, 1: nothing selected, 2: new capture sequence
	private int mode;
	/**
	 * False until onActivityCreated; while false, setMode and setData only record values.
	 */
	private boolean ready;
	private String compositeId;
	private String mannequinId;
	private String hairId;

	public B1x_Home_leftbar() {
		resetState();
	}

	void onHairClicked(View view) {
		ErrorReporter.logMessage("B1x", "Hair Clicked!");
		if (mannequinId != null) {
			Intent intent = new Intent(getActivity(), D11_Hair.class);
			intent.putExtra("extra_mannequin_id", mannequinId);
			// The hair screen is told it is part of a new sequence only in mode 2.
			intent.putExtra("extra_new_seq", (mode == 2));
			startActivity(intent);
		}
	}

	void onEditClicked(View view) {
		ErrorReporter.logMessage("B1x", "Edit Clicked!");
		if (compositeId != null) {
			Intent intent = new Intent(getActivity(), E10_Edit.class);
			intent.putExtra("extra_composite_id", compositeId);
			// The result returns through the host activity, where B11_Home refreshes its pager on
			// RESULT_OK for 105.
			startActivityForResult(intent, 105);
		}
	}

	void onThumbnailClicked(View view) {
		ErrorReporter.logMessage("B1x", "Thumbnail Clicked!");
		if (hairId != null) {
			Intent intent = new Intent(getActivity(), D21_HairDetail3.class);
			intent.putExtra("extra_button_type", 0);
			intent.putExtra("extra_hair_id", hairId);
			startActivity(intent);
		}
	}

	final void onClickNew(View view) {
		ErrorReporter.logMessage("B1x", "New Clicked!");
		Intent shooting = new Intent(getActivity(), C11_CameraPreview.class);
		startActivity(shooting);
	}

	private void resetState() {
		mode = 2;
		ready = false;
		compositeId = null;
		mannequinId = null;
		hairId = null;
	}

	/**
	 * Mode table: new is enabled in modes 0, 1 and 2, hair in 0 and 2, and edit only in 0; any
	 * other mode disables all three. Listeners are attached only when a button is enabled, so a
	 * disabled button keeps whatever listener it had before.
	 */
	private void updateButtons() {
		View newView = getActivity().findViewById(R.id.oai_esalon_b1x_home_leftbar_new);
		switch (mode) {
		case 0:
		case 1:
		case 2:
			newView.setEnabled(true);
			newView.setOnClickListener(new LeftbarNewClickListener(this));
			break;
		default:
			newView.setEnabled(false);
			break;
		}

		View hairView = getActivity().findViewById(R.id.oai_esalon_b1x_home_leftbar_hair);
		switch (mode) {
		case 0:
		case 2:
			hairView.setEnabled(true);
			hairView.setOnClickListener(new LeftbarHairClickListener(this));
			break;
		default:
			hairView.setEnabled(false);
			break;
		}

		View editView = getActivity().findViewById(R.id.oai_esalon_b1x_home_leftbar_edit);
		switch (mode) {
		case 0:
			editView.setEnabled(true);
			editView.setOnClickListener(new LeftbarEditClickListener(this));
			break;
		default:
			editView.setEnabled(false);
			break;
		}
	}

	/**
	 * A null composite id hides the thumbnail. A failed hair-image load shows a crash placeholder
	 * with no click action, and errors while setting it, including OutOfMemoryError, are logged
	 * instead of thrown. A loaded image becomes clickable to open hair detail.
	 */
	private void updateThumbnail() {
		ImageView thumbView = (ImageView)getActivity().findViewById(R.id.oai_esalon_b1x_home_leftbar_thumbnail);
		if (compositeId == null) {
			thumbView.setVisibility(View.INVISIBLE);
			thumbView.setOnClickListener(null);
		} else {
			CompositeRepository repository = EsalonApplication.getSessionHub().compositeRepository;
			Bitmap image = repository.loadHairImage(compositeId);
			if (image == null) {
				try {
					thumbView.setImageResource(R.drawable.alert_image_crash);
					thumbView.setVisibility(View.VISIBLE);
					thumbView.setOnClickListener(null);
				} catch (Exception e) {
					ErrorReporter.logException(getActivity(), e);
				} catch (OutOfMemoryError e) {
					ErrorReporter.logException(getActivity(), e);
				}
			} else {
				thumbView.setImageBitmap(image);
				thumbView.setVisibility(View.VISIBLE);
				thumbView.setOnClickListener(new LeftbarThumbnailClickListener(this));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oai_esalon_b1x_home_leftbar, container, false);
		return view;
	}

	public void setMode(int value) {
		mode = value;
		if (ready) {
			updateButtons();
		}
	}

	public void setData(String composite, String mannequin, String hair) {
		compositeId = composite;
		mannequinId = mannequin;
		hairId = hair;
		if (ready) {
			updateThumbnail();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before the refresh so later setters update the views directly.
		ready = true;
		updateButtons();
		updateThumbnail();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing ready means a reused instance stores values again until its activity is
		// recreated.
		resetState();
	}
}
