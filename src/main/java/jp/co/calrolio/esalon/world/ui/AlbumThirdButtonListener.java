package jp.co.calrolio.esalon.world.ui;

import android.view.View;

/**
 * Third button starts the trash action.
 */
class AlbumThirdButtonListener implements View.OnClickListener
{
    final C30_Album album;

    AlbumThirdButtonListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onClick( View clicked)
    {
        this.album.onTrashClicked();
    }
}
