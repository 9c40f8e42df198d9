package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Second button switches to the grid.
 */
class AlbumSecondButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumSecondButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onGridClicked();
    }
}
