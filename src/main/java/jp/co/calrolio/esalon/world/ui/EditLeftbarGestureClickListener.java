/*
 * Adapts the left bar's onGestureClicked method to View.OnClickListener, passing the clicked view
 * on unchanged.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class EditLeftbarGestureClickListener implements View.OnClickListener {
    final E1x_Edit_leftbar leftbar;

    EditLeftbarGestureClickListener(E1x_Edit_leftbar leftbar) {
        this.leftbar = leftbar;
    }

    @Override
    public void onClick(View view) {
        this.leftbar.onGestureClicked(view);
    }
}
