// Stand-in for Google Mobile Ads' AdView; not the real library. A plain banner of the ad size
// that shows the word "Ad" once loaded. It never does network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Sizes the banner in dp, like the real one. */
	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.getWidth() * density + 0.5f));
		setMinimumHeight((int) (size.getHeight() * density + 0.5f));
	}

	/** Shows the banner. */
	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView text = new TextView(getContext());
		text.setText("Ad");
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(Color.LTGRAY);
		text.setTextColor(Color.DKGRAY);
		addView(text, new LayoutParams(getMinimumWidth(), getMinimumHeight()));
	}

	/** Ends the view. */
	public void destroy() {
		removeAllViews();
	}
}
