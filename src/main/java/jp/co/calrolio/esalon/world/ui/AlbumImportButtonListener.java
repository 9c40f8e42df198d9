/*
 * Click listener that keeps a C30_Album and hands every click to its onImportClicked(), whichever
 * view was tapped.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * The import button starts the import action.
 */
class AlbumImportButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumImportButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onImportClicked();
    }
}
