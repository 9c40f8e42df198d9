package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Forwards clicks on this top bar control to the help handler.
 */
class TopbarMenuClickListener implements View.OnClickListener {
    final P10_Topbar topbar;

    TopbarMenuClickListener(P10_Topbar topbar) {
        this.topbar = topbar;
    }

    @Override
    public void onClick(View view) {
        this.topbar.onHelpClicked(view);
    }
}
