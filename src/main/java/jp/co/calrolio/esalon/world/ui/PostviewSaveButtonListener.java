/*
 * Click listener that holds a C21_CameraPostview and forwards every click to its onSaveClicked(),
 * whichever view was clicked.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Routes the save button to save.
 */
class PostviewSaveButtonListener implements View.OnClickListener
{
    final C21_CameraPostview postview;

    PostviewSaveButtonListener( C21_CameraPostview postview)
    {
        this.postview = postview;
    }

    @Override
    public void onClick( View vClicked)
    {
        this.postview.onSaveClicked();
    }
}
