/*
 * Dialog callback that calls finish() on the C30_Album whatever result the dialog returns.
 */
package jp.co.calrolio.esalon.world.ui;

class AlbumErrorListener implements DialogCallback
{
    final C30_Album album;

    AlbumErrorListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onResult( DialogResult result)
    {
        this.album.finish();
    }
}
