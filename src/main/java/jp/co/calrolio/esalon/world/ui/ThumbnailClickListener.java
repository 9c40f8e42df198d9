/*
 * Toggles a hair thumbnail's selection when it is tapped. It acts only while the screen is active
 * and the cell's tag is 0, which ThumbnailHandler sets after a successful load.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {

	final HairThumbnailAdapter adapter;
	private final ThumbnailHolder holder;

	ThumbnailClickListener(HairThumbnailAdapter adapter, ThumbnailHolder holder) {

		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {

		if (adapter.hairActivity.isActive() && (((Integer) holder.thumbnail.getTag()).intValue() == 0)) {
			if (holder.checkBox.getVisibility() == View.VISIBLE) {
				holder.checkBox.setVisibility(View.INVISIBLE);
				adapter.removeSelected(holder.path);
				adapter.hairActivity.onSelectedThumbnailClick(holder.path);
			} else {
				// Five selected paths is the cap. A new pick does not show its check box here; it
				// is only recorded as the clicked holder, and the screen is told of it.
				if (adapter.selectedPaths.size() >= 5) {
					new ErrorDialog(adapter.hairActivity, DialogType.INFO_MAX_SELECTED, null).show();
					return;
				}
				adapter.selectedHolder = holder;
				adapter.hairActivity.onUnselectedThumbnailClick(holder.path);
			}
		}
	}
}
