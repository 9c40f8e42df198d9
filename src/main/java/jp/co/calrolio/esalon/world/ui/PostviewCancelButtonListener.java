/*
 * Click listener that holds a C21_CameraPostview and forwards every click to its
 * onCancelClicked(), whichever view was clicked.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Routes the cancel button to cancel.
 */
class PostviewCancelButtonListener implements View.OnClickListener
{
    final C21_CameraPostview postview;

    PostviewCancelButtonListener( C21_CameraPostview postview)
    {
        this.postview = postview;
    }

    @Override
    public void onClick( View vClicked)
    {
        this.postview.onCancelClicked();
    }
}
