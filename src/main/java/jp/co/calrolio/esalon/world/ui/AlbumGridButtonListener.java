/*
 * Click listener that keeps a C30_Album and hands every click to its onGridClicked(), whichever
 * view was tapped.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * The grid button switches to the grid.
 */
class AlbumGridButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumGridButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onGridClicked();
    }
}
