package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Fifth button confirms the choice.
 */
class AlbumFifthButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumFifthButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onDecideClicked();
    }
}
