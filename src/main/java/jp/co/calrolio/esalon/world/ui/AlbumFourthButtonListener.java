package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Fourth button starts the import action.
 */
class AlbumFourthButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumFourthButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onImportClicked();
    }
}
