package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Routes the first button to cancel.
 */
class PostviewFirstButtonListener implements View.OnClickListener
{
    final C21_CameraPostview postview;

    PostviewFirstButtonListener( C21_CameraPostview postview)
    {
        this.postview = postview;
    }

    @Override
    public void onClick( View vClicked)
    {
        this.postview.onCancelClicked();
    }
}
