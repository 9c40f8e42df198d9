/*
 * Adapts the help screen's onClickCheckBox method to View.OnClickListener, handing it the clicked
 * view.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class HelpCheckBoxClickListener implements View.OnClickListener {
    final H00_Help help;

    HelpCheckBoxClickListener(H00_Help help) {
        this.help = help;
    }

    @Override
    public void onClick(View view) {
        this.help.onClickCheckBox(view);
    }
}
