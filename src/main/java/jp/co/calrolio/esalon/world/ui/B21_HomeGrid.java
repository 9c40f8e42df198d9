/*
 * Shows every saved composite in a grid and returns the tapped one to the caller as
 * extra_composite_id with RESULT_OK. The result is preset to RESULT_CANCELED, so back, an error
 * exit or a tap on an item without an id reports a cancel. The column width is derived from the
 * saved client width, and the adapter is released in onDestroy.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.WindowSettings;
import jp.co.calrolio.esalon.world.composite.CompositeRepository;

public class B21_HomeGrid extends BaseActivity implements AdapterView.OnItemClickListener {
	private HomeGridAdapter gridAdapter;
	int columnWidth;

	private void releaseAdapter() {
		if (gridAdapter != null) {
			gridAdapter.clear();
			gridAdapter = null;
		}
	}

	private void setupTopbar() {
		P10_Topbar topbar = (P10_Topbar)getSupportFragmentManager().findFragmentById(R.id.oai_esalon_b21_homegrid_topbar);
		topbar.setPage(4);
	}

	private void setupExtras() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oai_esalon_b21_homegrid);

		// Default result, replaced only when onItemClick finds a composite id.
		setResult(RESULT_CANCELED);

		gridAdapter = null;
		WindowSettings settings = EsalonApplication.getWindowSettings();
		// Three columns minus 12 pixels each; for example a client width of 1080 gives 1080/3 - 12
		// = 348.
		columnWidth = settings.clientWidth / 3 - 12;

		CompositeRepository repository = EsalonApplication.getSessionHub().compositeRepository;
		ArrayList<String> compositeIds = repository.listIds();

		setupTopbar();
		setupExtras();

		// A null list means the repository could not be read, so a memory-error dialog is shown
		// instead of the grid and gridAdapter stays null.
		if (compositeIds == null) {
			new ErrorDialog(this, DialogType.ERROR_MEMORY, new HomeGridFinishListener(this)).show();
		} else {
			gridAdapter = new HomeGridAdapter(this, compositeIds);

			GridView gridView = (GridView)findViewById(R.id.oai_esalon_b21_homegrid_grid);
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAdapter();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {
		// Finishes either way; without an id the result stays RESULT_CANCELED.
		String compositeId = gridAdapter.getImagePath(position);
		if (compositeId != null) {
			Intent intent = new Intent();
			intent.putExtra("extra_composite_id", compositeId);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
