/*
 * Applies finished thumbnail loads on the thread that created the loader. A result is used only if
 * the loader is not cancelled and the cell's pendingPath still equals the requested path. This
 * drops results for a cell that has since been rebound to another position.
 */
package jp.co.calrolio.esalon.world.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import jp.co.calrolio.esalon.world.R;

class ThumbnailHandler extends Handler {

	final ThumbnailLoader loader;

	ThumbnailHandler(ThumbnailLoader loader) {

		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {

		if (!loader.cancelled) {
			ThumbnailRequest request = (ThumbnailRequest) msg.obj;
			if ((request.holder.pendingPath != null) && (request.holder.pendingPath.equals(request.path))) {
				if (request.bitmap != null) {
					request.holder.thumbnail.setImageBitmap(request.bitmap);
					request.holder.thumbnail.setAlpha(255);
					request.holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
					if (request.checked) {
						request.holder.checkBox.setVisibility(View.VISIBLE);
					} else {
						request.holder.checkBox.setVisibility(View.INVISIBLE);
					}
					request.holder.newBadge.setVisibility(request.holder.isNew ? View.VISIBLE : View.INVISIBLE);

					request.holder.path = request.path;
					// Tag 0 with a set path makes the cell clickable. A failed load leaves tag 2
					// and no path, so clicks on it are ignored.
					request.holder.thumbnail.setTag(Integer.valueOf(0));
				} else {
					request.holder.thumbnail.setImageResource(R.drawable.alert_image_crash);
					request.holder.thumbnail.setTag(Integer.valueOf(2));
					request.holder.path = null;
				}
			}
		}
	}
}
