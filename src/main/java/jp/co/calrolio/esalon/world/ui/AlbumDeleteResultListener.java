/*
 * Dialog callback that acts only on OK: it sets result code 113 on the C30_Album and then calls
 * its onDeleteClicked(). Any other result does nothing.
 */
package jp.co.calrolio.esalon.world.ui;

class AlbumDeleteResultListener implements DialogCallback
{
    final C30_Album album;

    AlbumDeleteResultListener( C30_Album album)
    {
        this.album = album;
    }

    @Override
    public void onResult( DialogResult result)
    {
        if( result == DialogResult.OK) {
            this.album.setResult( 113);
            this.album.onDeleteClicked();
        }
    }
}
