/*
 * Adapts the top bar's onHelpClicked method to View.OnClickListener, passing the clicked view on
 * unchanged.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class TopbarHelpClickListener implements View.OnClickListener {
    final P10_Topbar topbar;

    TopbarHelpClickListener(P10_Topbar topbar) {
        this.topbar = topbar;
    }

    @Override
    public void onClick(View view) {
        this.topbar.onHelpClicked(view);
    }
}
