/*
 * Click listener that keeps a C30_Album and hands every click to its onDecideClicked(), whichever
 * view was tapped.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * The decide button confirms the choice.
 */
class AlbumDecideButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumDecideButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onDecideClicked();
    }
}
