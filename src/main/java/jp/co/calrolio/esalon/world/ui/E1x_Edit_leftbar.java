/*
 * Left sidebar fragment with three mode toggles and a thumbnail of the current hair. Toggle clicks
 * are logged, make the clicked toggle the single checked and disabled one, and are passed to the
 * host activity through EditClickHandler calls; a thumbnail click opens the hair detail screen.
 * setHairInfo has to run before onActivityCreated, which binds the toggles and loads the
 * thumbnail, and onDestroy clears the hair info and listeners. The toggle map is created in
 * onAttach and is null after onDestroy, and each method that uses it returns early in that case.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.app.EsalonApplication;

public class E1x_Edit_leftbar extends BaseEditFragment {
    private String thumbnailKey;
    private String hairId;
    /**
     * Toggle views keyed by view id; iteration follows id order because the map is a TreeMap.
     */
    private Map toggleButtons;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // State is reset on each attach, so a reattached fragment needs setHairInfo again before
        // binding.
        thumbnailKey = null;
        hairId = null;
        toggleButtons = new TreeMap();
        
        // This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            EditClickHandler mCallback = (EditClickHandler) activity;
        } catch (ClassCastException e) {
            throw e;
        }
    }
    
    public void setHairInfo(String thumbnailKey, String hairId)
    {
        this.thumbnailKey = thumbnailKey;
        this.hairId = hairId;
    }

    /**
     * Sets enabled directly on the three toggle views by id, regardless of which one is checked or
     * whether they are in the map.
     */
    public void setButtonsEnabled(boolean enabled)
    {
        this.getActivity().findViewById(R.id.oai_esalon_e1x_edit_leftbar_gesture).setEnabled(enabled);
        this.getActivity().findViewById(R.id.oai_esalon_e1x_edit_leftbar_button).setEnabled(enabled);
        this.getActivity().findViewById(R.id.oai_esalon_e1x_edit_leftbar_color).setEnabled(enabled);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.oai_esalon_e1x_edit_leftbar, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        this.unbindButtons();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        this.bindButtons();
        this.loadThumbnail();
    }
    
    /**
     * Clears the hair info, detaches every toggle listener, then empties and nulls the map, so
     * later bind or update calls do nothing.
     */
    private void unbindButtons() {
        thumbnailKey = null;
        hairId = null;
        if (toggleButtons == null) {
            return;
        }
        Iterator c = toggleButtons.entrySet().iterator();
        while (c.hasNext()) {
            Map.Entry item = (Map.Entry) c.next();
            ((ToggleButton)item.getValue()).setOnClickListener(null);
        }
        toggleButtons.clear();
        toggleButtons = null;
    }
    
    /**
     * Binds the toggles only when both the thumbnail key and the hair id are set, so setHairInfo
     * must come before onActivityCreated. Starts in gesture mode.
     */
    private void bindButtons() {
        if (toggleButtons == null) {
            return;
        }
        toggleButtons.clear();
        
        if (thumbnailKey != null && hairId != null) {
            ToggleButton button = null;
            button = (ToggleButton)this.getActivity().findViewById(R.id.oai_esalon_e1x_edit_leftbar_gesture);
            button.setOnClickListener(new EditLeftbarGestureClickListener(this));
            toggleButtons.put(button.getId(), button);
            // All three start disabled; the updateToggleStates call below enables button and color
            // and leaves gesture checked and disabled.
            button.setEnabled(false);
                button = (ToggleButton)this.getActivity().findViewById(R.id.oai_esalon_e1x_edit_leftbar_button);
                button.setOnClickListener(new EditLeftbarButtonClickListener(this));
                toggleButtons.put(button.getId(), button);
                button.setEnabled(false);
                button = (ToggleButton)this.getActivity().findViewById(R.id.oai_esalon_e1x_edit_leftbar_color);
                button.setOnClickListener(new EditLeftbarColorClickListener(this));
                toggleButtons.put(button.getId(), button);
                button.setEnabled(false);

            updateToggleStates((View)toggleButtons.get(R.id.oai_esalon_e1x_edit_leftbar_gesture));
        }
    }

    /**
     * With no key, the thumbnail shows the crash image and is disabled. With a key, it loads the
     * bitmap from the session repository: a null result shows the crash image with no click
     * handler, and a loaded bitmap is shown with a click handler that opens details.
     */
    private void loadThumbnail() {
        ImageView iv = (ImageView)this.getActivity().findViewById(R.id.oai_esalon_e1x_edit_leftbar_thumbnail);
        if (thumbnailKey == null) {
            iv.setImageResource(R.drawable.alert_image_crash);
            iv.setEnabled(false);
            return;
        }

            Bitmap bmp = EsalonApplication.getSessionHub().compositeRepository
                .loadHairImage(thumbnailKey);
            if (bmp == null) {
                try {
                    iv.setImageResource(R.drawable.alert_image_crash);
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(null);
                } catch (Exception e) {
                    ErrorReporter.logException(this.getActivity(), e);
                } catch (OutOfMemoryError e) {
                    ErrorReporter.logException(this.getActivity(), e);
                }
            } else {
                iv.setImageBitmap(bmp);
                iv.setVisibility(View.VISIBLE);
                iv.setOnClickListener(new EditLeftbarThumbnailClickListener(this));

            }
    }

    /**
     * Each toggle handler logs, updates the toggle states, then forwards the view to the matching
     * EditClickHandler method on the host.
     */
    void onGestureClicked(View v) {
        ErrorReporter.logMessage("E1x", "Gesture Clicked!");
        updateToggleStates(v);
        ((EditClickHandler)this.getActivity()).onClickGesture(v);
    }
    void onButtonClicked(View v) {
        ErrorReporter.logMessage("E1x", "Button Clicked!");
        updateToggleStates(v);
        ((EditClickHandler)this.getActivity()).onClickButton(v);
    }
    void onColorClicked(View v) {
        ErrorReporter.logMessage("E1x", "Color Clicked!");
        updateToggleStates(v);
        ((EditClickHandler)this.getActivity()).onClickColor(v);
    }
    /**
     * Opens D21_HairDetail3 with button type 0 and the hair id; does nothing when no hair id is
     * set.
     */
    void onThumbnailClicked(View v) {
        ErrorReporter.logMessage("E1x", "Thumbnail Clicked!");
        if (hairId != null) {
        	Intent intent;
        	intent = new Intent(this.getActivity(), D21_HairDetail3.class);
        	intent.putExtra("extra_button_type", 0);
        	intent.putExtra("extra_hair_id", hairId);
            this.startActivity(intent);

        }
    }
    
    /**
     * Unchecks and enables every toggle, then checks and disables the one whose id matches v, so
     * the active mode cannot be clicked again. A view that is not in the map leaves all toggles
     * unchecked and enabled.
     */
    private void updateToggleStates(View v) {
        if (toggleButtons == null) {
            return;
        }
        Iterator c = toggleButtons.entrySet().iterator();
        while (c.hasNext()) {
            Map.Entry item = (Map.Entry) c.next();
            ((ToggleButton)item.getValue()).setChecked(false);
            ((ToggleButton)item.getValue()).setEnabled(true);
        }

        if (toggleButtons.get(v.getId()) != null) {
            ((ToggleButton)toggleButtons.get(v.getId())).setChecked(true);
            ((ToggleButton)toggleButtons.get(v.getId())).setEnabled(false);
        }
    }
}
