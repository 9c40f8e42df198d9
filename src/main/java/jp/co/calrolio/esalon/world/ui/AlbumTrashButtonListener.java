/*
 * Click listener that keeps a C30_Album and hands every click to its onTrashClicked(), whichever
 * view was tapped.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * The trash button starts the trash action.
 */
class AlbumTrashButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumTrashButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onTrashClicked();
    }
}
