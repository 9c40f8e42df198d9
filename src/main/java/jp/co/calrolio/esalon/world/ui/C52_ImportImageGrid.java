/*
 * Shows the device's images as a three-column thumbnail grid and hands the tapped image's Uri back
 * to the caller as the activity result. onCreate sizes the cells from the client width, fills the
 * grid through ThumbnailAdapter, and shows an info dialog when there is nothing to show.
 * onItemClick returns the Uri with RESULT_OK and closes the screen, and finish runs
 * ErrorReporter.collectGarbage before the activity goes away.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import jp.co.calrolio.gallery.ThumbnailAdapter;
import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

/**
 * Import image or cancel
 *
 */
public class C52_ImportImageGrid extends BaseActivity implements
                                                      AdapterView.OnItemClickListener {


    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oai_esalon_c52_importimagegrid);

        int actualWidth = EsalonApplication.getWindowSettings().clientWidth;
        // Three cells fit per row, each 12 pixels narrower than a third of the width: a 720-pixel
        // client gives 240 - 12 = 228.
        cellSize = actualWidth / 3 - 12;

        //set top bar
        initTopbar();
        //set bottom bar
        initBottombar();

        ThumbnailAdapter adapter = new ThumbnailAdapter(this,
                                                        cellSize,
                                                        cellSize);
        // The dialog does not stop setup; the empty grid is still attached below.
        if (adapter.getCount() == 0) {
            new ErrorDialog(this,
                            DialogType.INFO_NO_TARGET,
                            null).show();
        }
        GridView grid = (GridView) findViewById(R.id.oai_esalon_c52_importimagegrid_grid);
        grid.setAdapter(adapter);
        // The leftover width is shared six ways: with 720 and 228, 720 - 684 = 36 and 36 / 6 = 6.
        // The division is integer, and the spacing is kept at 1 or more.
        int actualSpacing = (int) Math.floor((actualWidth - cellSize * 3) / 6);
        grid.setVerticalSpacing(actualSpacing >= 1? actualSpacing : 1);
        grid.setOnItemClickListener(this);
        return;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // item selected
        Uri uri = (Uri) (adapter.getItemAtPosition(position));
        // A null item leaves the screen open with no result set.
        if (uri != null) {
            Intent intent = new Intent();
            intent.setData(uri);
            setResult(RESULT_OK, intent);
            finish();
        }
        return;
    }

    @Override
    public void finish() {
        // collect garbage
        ErrorReporter.collectGarbage();
        super.finish();
    }
    private void initTopbar()
    {
        P10_Topbar topBar = (P10_Topbar)this.getSupportFragmentManager()
                .findFragmentById(R.id.oai_esalon_c52_importimagegrid_topbar);
    }
    private void initBottombar()
    {
        P20_Bottombar bottomBar = (P20_Bottombar)this.getSupportFragmentManager()
                .findFragmentById(R.id.oai_esalon_c52_importimagegrid_bottombar);
    }

}
