package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Routes the second button to save.
 */
class PostviewSecondButtonListener implements View.OnClickListener
{
    final C21_CameraPostview postview;

    PostviewSecondButtonListener( C21_CameraPostview postview)
    {
        this.postview = postview;
    }

    @Override
    public void onClick( View vClicked)
    {
        this.postview.onSaveClicked();
    }
}
