package jp.co.calrolio.esalon.world.ui;

import android.view.View;
import android.widget.Button;

/**
 * Holds one top bar button together with its listener and its visible and enabled state.
 */
class TopbarViewHolder {
    public Button button;
    public View.OnClickListener clickListener;
    public boolean visible;
    public boolean enabled;
    final P10_Topbar topbar;

    TopbarViewHolder(P10_Topbar topbar) {
        this.topbar = topbar;
    }
}
