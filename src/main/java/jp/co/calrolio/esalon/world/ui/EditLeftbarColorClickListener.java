/*
 * Adapts the left bar's onColorClicked method to View.OnClickListener, passing the clicked view on
 * unchanged.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class EditLeftbarColorClickListener implements View.OnClickListener {
    final E1x_Edit_leftbar leftbar;

    EditLeftbarColorClickListener(E1x_Edit_leftbar leftbar) {
        this.leftbar = leftbar;
    }

    @Override
    public void onClick(View view) {
        this.leftbar.onColorClicked(view);
    }
}
