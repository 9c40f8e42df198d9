/*
 * Click listener that keeps a C30_Album and hands every click to its onCameraClicked(), whichever
 * view was tapped.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * The camera button opens the camera.
 */
class AlbumCameraButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumCameraButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onCameraClicked();
    }
}
