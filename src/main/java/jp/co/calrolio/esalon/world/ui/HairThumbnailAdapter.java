/*
 * Backs the hair catalog grid. Each item is a string array: the first entry is an image path, and
 * the third marks a new item when it equals "1". getView binds each cell at once to a dimmed
 * placeholder and queues it on a ThumbnailLoader, whose worker threads and handler later fill in
 * the real image, so startLoading must have run before cells can fill. The adapter also keeps the
 * selected paths and the holder last clicked, which selectCurrent adds to them.
 */
package jp.co.calrolio.esalon.world.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;

public class HairThumbnailAdapter extends BaseAdapter {

  D11_Hair hairActivity;
  private List items;
  private ThumbnailLoader loader;
  ArrayList selectedPaths;
  private Bitmap placeholder;
  ThumbnailHolder selectedHolder;
  private int thumbnailSize;

  public HairThumbnailAdapter(D11_Hair hairActivity) {

    this.hairActivity = hairActivity;
    items = null;
    selectedPaths = new ArrayList();
    // A third of the client width less 10 pixels, and getView makes cells 1.33 times as tall: a
    // width of 720 gives 230 by 305.
    thumbnailSize = EsalonApplication.getWindowSettings().clientWidth / 3 - 10;
    loader = new ThumbnailLoader(this);
    placeholder = BitmapFactory.decodeResource(hairActivity.getResources(), R.drawable.ic_esalon);
  }

  /**
   * Tag 1 marks a pending load, and the click listener acts only on tag 0, so it ignores the cell
   * until the image loads. The request carries whether the path is already selected, so the check
   * box comes back with the image.
   */
  private void bindHolder(int position, ThumbnailHolder holder) {

    if ((items != null) && (position >= 0) && (position < items.size())) {
      holder.pendingPath = ((String[]) items.get(position))[0];
      holder.isNew = "1".equals(((String[]) items.get(position))[2]);
      holder.thumbnail.setImageBitmap(placeholder);
      holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
      holder.thumbnail.setAlpha(100);
      holder.thumbnail.setTag(Integer.valueOf(1));
      loader.enqueue(holder, -1 != selectedPaths.indexOf(holder.pendingPath));
    } else {
      clearHolder(holder);
    }
  }

  /**
   * Clearing pendingPath makes a late result for the cell's old position fail the handler's path
   * match.
   */
  private void clearHolder(ThumbnailHolder holder) {

    holder.path = null;
    holder.pendingPath = null;
    holder.thumbnail.setImageBitmap(null);
    holder.thumbnail.setTag(Integer.valueOf(0));
    holder.checkBox.setVisibility(View.INVISIBLE);
    holder.newBadge.setVisibility(View.INVISIBLE);
  }

  /**
   * The loader is shut down before the placeholder is recycled. Afterwards only selectCurrent
   * recreates the selected list.
   */
  public void destroy() {

    hairActivity = null;
    clearItems();
    clearSelected();
    selectedPaths = null;
    if (selectedHolder != null) {
      selectedHolder.reset();
      selectedHolder = null;
    }
    if (loader != null) {
      loader.shutdown();
      loader = null;
    }
    if (placeholder != null) {
      placeholder.recycle();
      placeholder = null;
    }
  }

  public void removeSelected(String pendingPath) {

    if (selectedPaths != null) selectedPaths.remove(pendingPath);
  }

  public void setItems(List items) {

    clearItems();
    this.items = items;
  }

  /**
   * Each call starts six more worker threads. stopLoading queues one stop request for each of six.
   */
  public void startLoading() {

    if (loader != null) loader.startWorkers();
  }

  public void stopLoading() {

    if (loader != null) loader.stopWorkers();
  }

  public void clearItems() {

    if (items != null) {
      items.clear();
      items = null;
    }
  }

  public String getSelectedPath() {

    return selectedHolder == null ? null : selectedHolder.path;
  }

  /**
   * Returns true only when the path of the last clicked holder was not yet selected. A repeated
   * call for the same path changes nothing and returns false.
   */
  public boolean selectCurrent() {

    boolean selected = false;

    if (selectedPaths == null) selectedPaths = new ArrayList();
    if ((selectedHolder != null) && (-1 == selectedPaths.indexOf(selectedHolder.path))) {
      selectedPaths.add(selectedHolder.path);
      selectedHolder.checkBox.setVisibility(View.VISIBLE);
      selected = true;
    }

    return selected;
  }

  public void clearSelected() {

    if (selectedPaths != null) selectedPaths.clear();
  }

  public int getCount() {

    return items != null ? items.size() : 0;
  }

  public Object getItem(int position) {

    return (items != null) && (position >= 0) && (position < items.size()) ? items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {

    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ThumbnailHolder holder;

    if (convertView != null) {
      holder = (ThumbnailHolder) convertView.getTag();
    } else {
      convertView = LayoutInflater.from(hairActivity).inflate(R.layout.oai_esalon_d11_hair_thnmbnail, null);

      RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.oai_esalon_d11_hair_thumbnail_layout);
      layout.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, (int) (thumbnailSize * 1.33)));

      holder = new ThumbnailHolder(this);
      holder.thumbnail = (ImageView) convertView.findViewById(R.id.oai_esalon_d11_hair_thumnailimage);
      holder.thumbnail.setId(position);
      holder.thumbnail.setOnClickListener(new ThumbnailClickListener(this, holder));
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.oai_esalon_d11_hair_thumnailcheckbox);
      holder.newBadge = (ImageView) convertView.findViewById(R.id.oai_esalon_d11_hair_newimage);
      holder.newBadge.setVisibility(View.INVISIBLE);
      convertView.setTag(holder);
    }
    // Reused cells are cleared first, so nothing from their old position shows while the new load
    // is pending.
    clearHolder(holder);
    bindHolder(position, holder);

    return convertView;
  }

  public ArrayList getSelectedPaths() {

    return selectedPaths;
  }
}
