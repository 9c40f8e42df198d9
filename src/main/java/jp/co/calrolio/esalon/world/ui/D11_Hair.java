/*
 * Lets the user pick hair styles from a thumbnail grid, composites each chosen hair onto a
 * mannequin image, and passes the ids that succeeded to the session's sync starter. The decide
 * button leads to startCompositing, which loads the mannequin once and asks FileCache for the
 * first hair. Each onImageLoaded callback composites that hair, records its status in results and
 * requests the next, until onCompositeFinished reports the outcome. The active flag is shared by
 * setControlsEnabled and finish, so the screen cannot close while a run or the detail screen is
 * pending. Filter changes from the control bar come back through reloadHairList and
 * onHairListLoaded.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;
import jp.co.calrolio.esalon.world.app.ErrorReporter;
import jp.co.calrolio.esalon.world.composite.CaptureManager;
import jp.co.calrolio.esalon.world.composite.CompositeRepository;
import jp.co.calrolio.esalon.world.composite.FileCache;
import jp.co.calrolio.esalon.world.composite.ImageCache;
import jp.co.calrolio.esalon.world.composite.ImageListener;

/**
 * Displays hair list and performs compositing of
 * selected hair to mannequin image
 */
public class D11_Hair extends BaseActivity implements ImageListener {

    private GridView thumbnailGrid;
    ErrorDialog progressDialog;

    /**
     * Mirrors the enabled state of the controls; finish does nothing while this is false.
     */
    private boolean active;
    /**
     * Read from extra_new_seq. When true, finish goes to home only after a fully successful run.
     */
    private boolean newSequence;
    /**
     * Set only when every processed hair was composited and saved.
     */
    private boolean completed;

    private String mannequinId;
    /**
     * Hair ids, held as String elements, taken from the adapter selection when decide is pressed;
     * null when no run is set up.
     */
    private ArrayList selectedHairIds;
    /**
     * Position in selectedHairIds of the hair now being loaded; after the last callback it equals
     * the selection size.
     */
    private int currentIndex;
    /**
     * One status per selected hair; -1 marks a saved composite.
     */
    private int[] results;

    /**
     * The mannequin image and its bounds are loaded once per run and shared by every composite;
     * clearState recycles the bitmap.
     */
    private Bitmap baseImage;
    private Rect baseRect;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.oai_esalon_d11_hair);

        Intent intent = getIntent();
        newSequence = intent.getBooleanExtra("extra_new_seq", false);
        mannequinId = intent.getStringExtra("extra_mannequin_id");
        active = true;
        completed = false;
        selectedHairIds = null;
        currentIndex = 0;
        results = null;
        baseImage = null;
        baseRect = null;

        setupTopbar();
        setupBottombar();
        thumbnailGrid = (GridView) findViewById(R.id.oai_esalon_d11_hair_thumbnailgrid);
        HairThumbnailAdapter adapter = new HairThumbnailAdapter(this);
        thumbnailGrid.setAdapter(adapter);
    }


    /**
     *   set up top bar buttons
     *
     */
    private void setupTopbar() {

        P10_Topbar topbar = (P10_Topbar) this.getSupportFragmentManager().findFragmentById(R.id.oai_esalon_d11_hair_topbar);

        topbar.setButton(0, true,false, null);
        topbar.setButton(1, true, false,null);
        topbar.setPage(11);

    }

    /**
     *   set up bottom bar
     *
     */
    private void setupBottombar() {

        P20_Bottombar bottombar = (P20_Bottombar) this.getSupportFragmentManager().findFragmentById(
            R.id.oai_esalon_d11_hair_bottombar);
        // Button 103 is the decide button; setControlsEnabled enables it only while something is
        // selected.
        bottombar.addButton(5,
                            103,
                            true,
                            false,
                            new HairDecideClickListener(this));


    }

    /**
     *   decide button click event: start compositing the selected
     *   hair images onto the mannequin image.
     *     
     */
    final void onDecideClicked() {

        ErrorReporter.logMessage("D11", "Decide Clicked!");

        // no mannequin: just leave
        if (mannequinId == null) {
            // Each bail-out here calls finish, which goes home or closes only while the controls
            // are active.
            finish();
        } else {
            HairThumbnailAdapter adapter = (HairThumbnailAdapter)
                thumbnailGrid.getAdapter();

            if (adapter == null) {
                finish();
            } else {
                //get selected hair ids
                selectedHairIds = adapter.getSelectedPaths();
                if (selectedHairIds == null) {
                    finish();
                } else {
                    // An empty selection is set to null, so clearState and later checks see no
                    // run.
                    if (selectedHairIds.size() <= 0) {
                        selectedHairIds = null;
                        finish();
                    } else {
                        //start compositing
                        startCompositing();
                    }
  
                }
  
            }
  
        }
  
    }

    private D11_Hair_controlbar getControlbar() {
        FragmentManager manager = getSupportFragmentManager();
        D11_Hair_controlbar controlbar = (D11_Hair_controlbar)
            manager.findFragmentById(R.id.oai_esalon_d11_hair_controlbar);
        return controlbar;
    }

    public boolean isActive() {
        return active;
    }

    /**
     *   Toggles enabled state of all UI controls
     */
    void setControlsEnabled(boolean enabled) {
        // This is stored so that finish refuses to close while the controls are off, for example
        // during compositing or while D21 is open.
        active = enabled;
        getControlbar().setEnabledState(enabled);

        FragmentManager manager = getSupportFragmentManager();

        P10_Topbar topbar = (P10_Topbar) manager.findFragmentById(R.id.oai_esalon_d11_hair_topbar);

        topbar.setButtonEnabled(0, enabled);
        topbar.setButtonEnabled(1, enabled);

        P20_Bottombar bottombar = (P20_Bottombar) manager.findFragmentById(R.id.oai_esalon_d11_hair_bottombar);
        // Decide stays disabled when nothing is selected, even when enabled is true.
        bottombar.setButtonEnabled(103,
                                   hasSelection() && enabled);

    }

    /**
     *   Clears compositing state
     */
    private void clearState() {

        if (selectedHairIds != null) {
            selectedHairIds.clear();
            selectedHairIds = null;
        }

        currentIndex = 0;
        results = null;

        // The mannequin bitmap is recycled here, so clearState must not run while a compositing
        // run still needs it.
        if (baseImage != null) {
            baseImage.recycle();
            baseImage = null;
        }
        baseRect = null;

    }

    /**
     *   reset related resource
     */
    public void releaseResources() {

        // The adapter is detached from the grid before it is destroyed.
        if (thumbnailGrid != null) {
            HairThumbnailAdapter adapter = (HairThumbnailAdapter) thumbnailGrid.getAdapter();
            if (adapter != null) {
                thumbnailGrid.setAdapter(null);
                adapter.destroy();
            }
            //close grid
            thumbnailGrid = null;
  
        }
  
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A hair or list load still pending must not report to this screen once it is gone.
        EsalonApplication.getSessionHub().fileCache.setListener(null);
        EsalonApplication.getSessionHub().imageCache.setListener(null);
  
        clearState();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // This runs after super.onDestroy, so listeners, dialogs and bitmaps are released last.
        releaseResources();

    }

    @Override
    public void finish() {
        // While inactive the call is ignored, so the user cannot leave mid-run; for this reason
        // onCompositeFinished re-enables the controls before calling finish.
        if (active) {
            EsalonApplication.getSessionHub().compositeRepository.clearTemp();

            // A new sequence that did not complete just closes. Otherwise home is started with
            // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing home instance.
            if (!newSequence || completed) {
                //open home page
                Intent intent = new Intent(this, B11_Home.class);
                intent.putExtra("extra_new_seq", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

            super.finish();

        }

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Thumbnail loading pauses with the screen and restarts in onResume.
        if (thumbnailGrid != null) {
            HairThumbnailAdapter thumbnailAdapter = (HairThumbnailAdapter) thumbnailGrid.getAdapter();
            if (thumbnailAdapter != null) {
                thumbnailAdapter.stopLoading();
            }
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        if (thumbnailGrid != null) {
            HairThumbnailAdapter thumbnailAdapter = (HairThumbnailAdapter) thumbnailGrid.getAdapter();
            if (thumbnailAdapter != null) {
                thumbnailAdapter.startLoading();
            }
        }

    }

    public boolean hasSelection() {
        // True when the adapter reports at least one selected path.
        return (((HairThumbnailAdapter)thumbnailGrid.getAdapter()).getSelectedPaths().size() > 0);
    }

    /**
     *   start compositing files.
     */
    private void startCompositing() {

        setControlsEnabled(false);
        progressDialog = new ErrorDialog(this, DialogType.IN_COMMUNICATION, null);
        progressDialog.show();
        // There are five slots, each pre-set to 21; only the first selectedHairIds.size() slots
        // are written and read.
        results = new int[5];
        for (int i = 0; i < results.length; i++) {
            results[i] = 21;
        }
        currentIndex = 0;
        CaptureManager manager = EsalonApplication.getSessionHub().captureManager;
        // The base image and bounds are loaded once here and reused for every hair in the run.
        baseImage = manager.loadImage(mannequinId, true);
        baseRect = manager.readBounds(mannequinId);

        // Only the first hair is requested here; the rest are chained from onImageLoaded.
        requestHairImage((String)selectedHairIds.get(currentIndex));
    }

    /**
     *   Called when a requested hair image has been loaded;
     *   composites it and requests the next one.
     */
    @Override
    public void onImageLoaded(int status, String hairId, Bitmap hairImage,
                              Rect hairBounds) {

        // Status -1 means the hair image arrived and can be composited; any other status is
        // recorded unchanged as that hair's result.
        if (status == -1) {
            results[currentIndex] = composeHairImage(hairId,
                                                     hairImage,
                                                     hairBounds);
            // The hair bitmap is recycled only on this path, after composeHairImage is done with
            // it.
            hairImage.recycle();
        } else {
            results[currentIndex] = status;
        }
        currentIndex++;

        // With two hairs selected, currentIndex is 2 after the second callback, which ends the
        // run.
        if (currentIndex >= selectedHairIds.size()) {
            onCompositeFinished();
        } else {
            requestHairImage((String)selectedHairIds.get(currentIndex));
        }
    }

    /**
     *   compositing finished
     */
    private void onCompositeFinished() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The controls are enabled before finish, so that finish is not ignored.
        setControlsEnabled(true);
        int successCount = saveSelectedHairs();

        // operation success
        if (successCount >= currentIndex) {
            completed = true;
            finish();
            // delete temp file   
            EsalonApplication.getSessionHub().compositeRepository.clearTemp();
            // clear selection
            ((HairThumbnailAdapter)thumbnailGrid.getAdapter()).clearSelected();
            ((HairThumbnailAdapter)thumbnailGrid.getAdapter()).notifyDataSetChanged();
            // clearState recycles baseImage, now that no more composites will be made.
            clearState();

        } else if (successCount <= 0) {
            new ErrorDialog(this, DialogType.ERROR_COMPOSITE_ALL, null).show();
        } else {
            new ErrorDialog(this, DialogType.ERROR_COMPOSITE_SOME, null).show();
        }

    }

    /**
     *   get hair image by id
     */
    private void requestHairImage(String hairId) {
        FileCache cache = EsalonApplication.getSessionHub().fileCache;
        // The activity registers itself on the shared FileCache; releaseResources removes it
        // again.
        cache.setListener(this);
        cache.startLoad(hairId);
        ErrorReporter.collectGarbage();
    }

    /**
     *   compositing
     */
    private int composeHairImage(String hairPath,
                                 Bitmap image,
                                 Rect bounds) {

        // 27 is returned on every failure; -1 is returned only when a composite was made and
        // saveImage gave a non-null result.
        if ((baseImage == null) || (baseRect == null)) {
            return 27;
        } 

        Bitmap composite = null;
        try {
            composite = MannequinCompositor.mergeBitmaps(baseImage,
                                                         baseRect,
                                                         image,
                                                         bounds);

            String result = null;

            if (composite != null) {
                result = EsalonApplication.getSessionHub().compositeRepository
                    .saveImage(composite, mannequinId, hairPath);
            } else {
                return 27;
            }

            if (result != null) {
                return -1;
            } else {
                return 27;
            }

        }

        finally {
            // The composite is recycled on every exit, including the early returns and exceptions.
            if (composite != null) {
                composite.recycle();
            }
        }

    }

    /**
     *   stores the ids of successfully composited hairs
     */
    private int saveSelectedHairs() {

        int successCount = 0;
        int i, j;
        try {
            // Two passes are made: the first counts successes to size the array, and the second
            // copies those ids in selection order.
            for (i = 0; i < selectedHairIds.size(); i++) {
                if (results[i] == -1) {
                    successCount++;
                }

            }
            String[] arr = new String[successCount];
            for (i = 0, j = 0; i < selectedHairIds.size(); i++) {
                if (results[i] == -1) {
                    arr[j++] = (String)selectedHairIds.get(i);
                }

            }
            EsalonApplication.getSessionHub().syncStarter.start(arr);
        } catch (Exception ex) {
            ErrorReporter.logException(this, ex);
        } catch (OutOfMemoryError ex) {
            ErrorReporter.logException(this, ex);
        }

        return successCount;

    }

    /**
     *   Called when a thumbnail that is not selected yet is clicked.
     */
    public void onUnselectedThumbnailClick(String hairId) {
        ErrorReporter.logMessage("D11", "Non Selected Thumbnail Clicked!");

        // The controls stay off until the D21 result arrives in onActivityResult.
        setControlsEnabled(false);
        Intent intent = new Intent(this, D21_HairDetail3.class);
        intent.putExtra("extra_button_type", 1);
        intent.putExtra("extra_hair_id", hairId);
        // display screen D21
        startActivityForResult(intent, 104);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The request code goes through ErrorReporter.toUnsignedShort before it is matched against
        // 104, the code sent by onUnselectedThumbnailClick.
        switch (ErrorReporter.toUnsignedShort(requestCode)) {
            case 104:
                {
    
                    if (resultCode == RESULT_OK) {
                        validateSelection();
                    }

                    // The controls are re-enabled whether or not D21 returned OK, which ends the
                    // disable done before it was opened.
                    setControlsEnabled(true);
                    break;
  
                }
  
            default: /* unknown parameter */
                {
                    break;
                }
  
        }

    }

    /**
     *   confirm hair selection
     */
    private void validateSelection() {

        String hairPath = null;
        CompositeRepository repo = EsalonApplication.getSessionHub()
            .compositeRepository;

        try {

            HairThumbnailAdapter adapter = (HairThumbnailAdapter)
                thumbnailGrid.getAdapter();
            if (adapter != null) {
                //get the hair chosen on the detail screen
                hairPath = adapter.getSelectedPath();
                if ((hairPath != null)
                    && repo.exportComposite(hairPath)
                    && (adapter.selectCurrent())) {
                    return;
                }
  
            }
        }

        catch (Throwable t) {
            // On any error, the composite for that path is removed and the selection error is
            // shown before the error is rethrown.
            if (hairPath != null) {
                repo.deleteCompositeFile(hairPath);
            }
            new ErrorDialog(this, DialogType.ERROR_SELECT_HAIR, null).show();
            throw t;
        }

        // Reached when a step returned false or the adapter is missing; the composite file for
        // that path is removed.
        if (hairPath != null) {
            repo.deleteCompositeFile(hairPath);
        }

        new ErrorDialog(this, DialogType.ERROR_SELECT_HAIR, null).show();

    }

    /**
     *   Called when an already selected thumbnail is clicked.
     */
    public void onSelectedThumbnailClick(String hairId) {
        ErrorReporter.logMessage("D11", "Selected Thumbnail Clicked!");
        // delete selected  hair file
        EsalonApplication.getSessionHub().compositeRepository
            .deleteCompositeFile(hairId);
        setControlsEnabled(true);

    }

    /**
     *   reloads the hair list with the current filter settings
     */
    public void reloadHairList(boolean clearSelection) {

        // The controls are disabled for the fetch; the HairResultListener set on the cache
        // receives the result.
        setControlsEnabled(false);
        if (clearSelection) {
            // clear selected image
            ((HairThumbnailAdapter)thumbnailGrid.getAdapter()).clearSelected();
        }

        ((HairThumbnailAdapter)thumbnailGrid.getAdapter()).clearItems();
        //start fetching the hair list
        ImageCache cache = EsalonApplication.getSessionHub().imageCache;
        cache.setListener(new HairResultListener(this));
        D11_Hair_controlbar controlbar = getControlbar();

        // When startFetch returns false, no progress dialog is shown and the controls are
        // re-enabled at once.
        if (cache.startFetch(controlbar.getGenderChecks(),
                             controlbar.getLengthChecks(),
                             controlbar.getSortIndex(),
                             controlbar.getCatalogIndex())) {
            //show progress dialog
            progressDialog = new ErrorDialog(this, DialogType.IN_COMMUNICATION, null);
            progressDialog.show();
            ErrorReporter.collectGarbage();
        } else {
            progressDialog = null;
            setControlsEnabled(true);
        }

    }

    /**
     *   shows a freshly fetched hair list
     */
    void onHairListLoaded(List list, String resultCount, String style) {
        ((HairThumbnailAdapter)thumbnailGrid.getAdapter()).setItems(list);
        ((HairThumbnailAdapter)thumbnailGrid.getAdapter()).notifyDataSetChanged();
        // The views are redrawn and the grid scrolled back to the first item before the summary is
        // updated.
        thumbnailGrid.invalidateViews();
        thumbnailGrid.setSelection(0);
        getControlbar().updateSummary(resultCount, style);
    }

}
