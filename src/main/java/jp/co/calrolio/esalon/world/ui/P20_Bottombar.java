/*
 * Bottom bar fragment that lets a host queue button settings with addButton() and applies them in
 * onActivityCreated(). Each holder's row selects one of six views: rows 0–3 are the small buttons
 * and rows 4–5 the large ones. Its column selects the background image and is the key used by
 * setButtonEnabled(). The list is created in onAttach(), so addButton() works only after attach.
 * It must also come before onActivityCreated() for its settings to be applied by that binding
 * pass.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.calrolio.esalon.world.R;

/**
 * Bottom bar fragment; buttons are queued with addButton and bound to views in onActivityCreated().
 */
public class P20_Bottombar extends BaseEditFragment {
    /**
     * Holds BottombarViewHolder entries in the order added; onActivityCreated() binds them in that
     * order.
     */
    private ArrayList items;

    /**
     * Only rows 0–5 are valid. Any other row gives 0, which is not a resource ID.
     */
    private int getButtonId( int row) {
        int id = 0;
        switch (row) {
        case 0:
            id = R.id.oai_esalon_p20_bottombar_smallbtn1;
            break;
        case 1:
            id = R.id.oai_esalon_p20_bottombar_smallbtn2;
            break;
        case 2:
            id = R.id.oai_esalon_p20_bottombar_smallbtn3;
            break;
        case 3:
            id = R.id.oai_esalon_p20_bottombar_smallbtn4;
            break;
        case 4:
            id = R.id.oai_esalon_p20_bottombar_largebtn1;
            break;
        case 5:
            id = R.id.oai_esalon_p20_bottombar_largebtn2;
            break;
        default:
            break;
        }
        return id;
    }
    private int getButtonImage( int column) {
        // Columns not listed fall back to bar_cancel, for example column 8. Columns 101 and 103
        // both give bar_determine.
        int image = R.drawable.bar_cancel;
        switch( column) {
        case 0:
            image = R.drawable.bottombar_grid;
            break;
        case 1:
            image = R.drawable.bottombar_trash;
            break;
        case 2:
            image = R.drawable.bottombar_import;
            break;
        case 3:
            image = R.drawable.bottombar_export;
            break;
        case 4:
            image = R.drawable.bottombar_folder;
            break;
        case 5:
            image = R.drawable.bottombar_cam;
            break;
        case 6:
            image = R.drawable.bottombar_setting;
            break;
        case 7:
            image = R.drawable.bottombar_undo;
            break;
        case 101:
            image = R.drawable.bar_determine;
            break;
        case 102:
            image = R.drawable.bar_save;
            break;
        case 103:
            image = R.drawable.bar_determine;
            break;

        default:
            break;
        }
        return image;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.oai_esalon_p20_bottombar, container, false);
    }

    //------------------------
    // public method
    //------------------------
    public void addButton( int row, int column, boolean visible, boolean enabled, View.OnClickListener clickListener) {
        BottombarViewHolder holder;

        holder = new BottombarViewHolder(this);
        holder.row = row;
        holder.column = column;
        holder.visible = visible;
        holder.enabled = enabled;
        holder.clickListener = clickListener;

        // Holders sharing a row bind the same view, and the one added last decides its visibility,
        // enabled state, image and listener.
        items.add( holder);
    }

    /**
     * Only the first holder with a matching column is changed, and only after onActivityCreated()
     * has set holder.button.
     */
    public void setButtonEnabled( int column, boolean bEnabled) {
        Iterator<BottombarViewHolder> it = items.iterator();
        BottombarViewHolder holder;
        while( it.hasNext()) {
            holder = it.next();
            if (holder.column == column) {
                holder.button.setEnabled( bEnabled);
                break;
            }
        }
    }

    //------------------------
    // override method
    //------------------------
    @Override
    public void onAttach( Activity activity) {
        super.onAttach( activity);

        // A fresh list on every attach drops any holders queued before a re-attach.
        items = new ArrayList();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState);

        // bind buttons
        Iterator<BottombarViewHolder> it = items.iterator();
        BottombarViewHolder holder;
        int id;
        while( it.hasNext()) {
            holder = it.next();

            id = getButtonId( holder.row);
            // The cast assumes each row ID is a Button in the bottom bar layout, and the lookup
            // runs in the activity's view tree.
            holder.button = ( Button) getActivity().findViewById( id);
            if (holder.visible) {
                holder.button.setVisibility( View.VISIBLE);
            } else {
                holder.button.setVisibility( View.INVISIBLE);
            }
            holder.button.setEnabled( holder.enabled);
            id = getButtonImage( holder.column);
            holder.button.setBackgroundResource( id);
            // A null clickListener leaves the button with no click handler.
            holder.button.setOnClickListener( holder.clickListener);
        }
    }
}
