/*
 * Forwards a click on its view to the hair screen's onDecideClicked, whichever view was clicked.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

class HairDecideClickListener implements View.OnClickListener {

  final D11_Hair hairActivity;

  HairDecideClickListener(D11_Hair hairActivity) {

    this.hairActivity = hairActivity;
  }

  @Override
  public void onClick(View view) {

    hairActivity.onDecideClicked();
  }
}
