package jp.co.calrolio.esalon.world.ui;

import android.view.View;
import android.widget.Button;

/**
 * Holds one bottom bar button together with its listener, its flags, its row (the slot) and its
 * column (the code that picks the icon).
 */
class BottombarViewHolder {
    public Button button;
    public View.OnClickListener clickListener;
    public boolean visible;
    public boolean enabled;
    public int row;
    public int column;
    final P20_Bottombar bottombar;

    BottombarViewHolder(P20_Bottombar bottombar) {
        this.bottombar = bottombar;
    }
}
