package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * First button opens the camera.
 */
class AlbumFirstButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumFirstButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onCameraClicked();
    }
}
