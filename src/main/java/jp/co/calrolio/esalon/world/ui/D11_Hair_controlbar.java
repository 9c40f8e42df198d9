/*
 * Holds the hair screen's filter state (which length and gender toggles are on, the sort position
 * and the catalog position) and passes changes to the owning D11_Hair. onCreateView resets the
 * state. onActivityCreated then tags each toggle with its array index and binds the two spinners
 * to listener objects that are given this fragment; toggle clicks land in onToggleClicked.
 * D11_Hair reads the state through the getters when fetching and calls setEnabledState to lock or
 * unlock every control. Unlocking also copies the arrays back onto the toggles.
 */
package jp.co.calrolio.esalon.world.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

/**
 * Controls selection of hair attributes, such as length, gender, etc.
 */
public class D11_Hair_controlbar extends BaseEditFragment {

    /**
     * Index 0 is very short, 1 short, 2 medium and 3 long, matching the button tags.
     */
    private boolean[] lengthChecks;
    /**
     * Index 0 is female and 1 is male.
     */
    private boolean[] genderChecks;
    private int sortIndex;
    /**
     * Spinner positions, set to fixed starting values in onCreateView and read by reloadHairList
     * through the getters.
     */
    int catalogIndex;

    private Spinner sortSpinner;
    Spinner catalogSpinner;

    /**
     * When true, the next catalog event is swallowed once and the flag is cleared.
     */
    Boolean suppressCatalogEvent;
    /**
     * Set by setEnabledState; while it is false, catalog and sort changes are ignored.
     */
    boolean enabled;

    /**
     *   Called when a catalog entry is picked; asks for confirmation
     *   if hairs are already selected.
     */
    void onCatalogSelected(int position) {
        if (suppressCatalogEvent) {
            suppressCatalogEvent = false;
        } else {
            suppressCatalogEvent = false;

            // Only positions 0 to 3 are accepted.
            if (enabled && position >= 0
                && position < 4) {
                // When hairs are already chosen, the change waits for confirmation. The position
                // goes to the confirm listener, and catalogIndex is left unchanged here.
                if (((D11_Hair)this.getActivity()).hasSelection()) {
                    new ErrorDialog(getActivity(),
                                    DialogType.CONFIRM_RESET_SELECTED,
                                    new CatalogConfirmListener(this, position))
                        .show();
                } else {
                    // The index is stored before the reload, because reloadHairList reads it
                    // through getCatalogIndex.
                    catalogIndex = position;
                    ((D11_Hair)this.getActivity()).reloadHairList(false);
                }

            }

        }

    }

    void onToggleClicked(int id, int index) {
        ToggleButton button;
        boolean newState = false;

        // If the button cannot be found or cast, the error is logged and newState stays false, so
        // the pressed entry is treated as off.
        try {
            button = (ToggleButton) getActivity().findViewById(id);
            newState = button.isChecked();
        } catch (Exception ex) {
            ErrorReporter.logException(getActivity(), ex);
            button = null;
        } catch (OutOfMemoryError ex) {
            ErrorReporter.logException(getActivity(), ex);
            button = null;
        }

        switch (id) {
            case R.id.oai_esalon_d11_hair_controlbar_gender_male:
            case R.id.oai_esalon_d11_hair_controlbar_gender_female:
                // When every gender is on, a tap narrows the filter to the tapped one. For
                // example, both are true and male (index 1) is tapped, which unchecks it, so
                // newState is false. Index 0 then becomes false and index 1 becomes !false, or
                // true, leaving only male.
                if (allChecked(genderChecks)) {
                    for (int i = 0; i < genderChecks.length; i++) {
                        if (i != index) {
                            genderChecks[i] = newState;
                        } else {
                            genderChecks[i] = (!newState);
                        }
                    }
  
                } else {
                    // Otherwise only the tapped entry follows the button.
                    genderChecks[index] = newState;
                }
                applyFilter(genderChecks, "Gender");
                break;

            case R.id.oai_esalon_d11_hair_controlbar_length_long:
            case R.id.oai_esalon_d11_hair_controlbar_length_medium:
            case R.id.oai_esalon_d11_hair_controlbar_length_short:
            case R.id.oai_esalon_d11_hair_controlbar_length_veryshort:
                // Lengths narrow the same way: with all four on, tapping medium (2) gives {false,
                // false, true, false}.
                if (allChecked(lengthChecks)) {
                    for (int i = 0; i < lengthChecks.length; i++) {
                        if (i != index) {
                            lengthChecks[i] = newState;
                        } else {
                            lengthChecks[i] = (!newState);
                        }
                    }
  
                } else {
                    lengthChecks[index] = newState;
                }
                applyFilter(lengthChecks, "HairLength");
                break;
        }

    }

    private void applyFilter(boolean[] checks, String columnName) {
    }

    void onSortSelected(int position) {
        // Only positions 0 to 2 are accepted; the reload keeps the current selection.
        if (enabled && position >= 0
            && position < 3) {
            sortIndex = position;
            ((D11_Hair)this.getActivity()).reloadHairList(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All filters start on, sort starts at 1 and catalog at 3.
        lengthChecks = new boolean[]{true, true, true, true};
        genderChecks = new boolean[]{true, true};

        sortIndex = 1;
        catalogIndex = 3;
        suppressCatalogEvent = false;
        enabled = true;

        return inflater.inflate(R.layout.oai_esalon_d11_hair_controlbar,
                                container, false);
    }

    public void updateSummary(String resultCount, String style) {
    }

    /**
     * An empty array counts as all checked.
     */
    boolean allChecked(boolean[] arr) {

        for (int i = 0; i < arr.length; i++) {
            if (!arr[i]) {
                return false;
            }

        }
        return true;

    }

    public void setEnabledState(boolean newState) {

        enabled = newState;
        getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_length_long)
            .setEnabled(newState);
        getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_length_medium)
            .setEnabled(newState);
        getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_length_short)
            .setEnabled(newState);
        getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_length_veryshort)
            .setEnabled(newState);
        getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_gender_female)
            .setEnabled(newState);
        getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_gender_male)
            .setEnabled(newState);
        getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_catalog)
            .setEnabled(newState);
        getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_sort)
            .setEnabled(newState);

        // On unlock, the toggles are set back from the arrays, because onToggleClicked may have
        // changed entries other than the tapped one. Checked entries get white text and the rest
        // light gray.
        if (newState) {
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_long))
                .setChecked(lengthChecks[3]);
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_medium))
                .setChecked(lengthChecks[2]);
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_short))
                .setChecked(lengthChecks[1]);
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_veryshort))
                .setChecked(lengthChecks[0]);
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_gender_female))
                .setChecked(genderChecks[0]);
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_gender_male))
                .setChecked(genderChecks[1]);

            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_long))
                .setTextColor(lengthChecks[3]?
                              Color.parseColor("white"):Color.parseColor("lightgray"));
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_medium))
                .setTextColor(lengthChecks[2] ?
                              Color.parseColor("white") : Color.parseColor("lightgray"));
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_short))
                .setTextColor(lengthChecks[1] ? 
                              Color.parseColor("white") : Color.parseColor("lightgray"));
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_veryshort))
                .setTextColor(lengthChecks[0] ? 
                              Color.parseColor("white") : Color.parseColor("lightgray"));

            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_gender_female))
                .setTextColor(genderChecks[0] ? 
                              Color.parseColor("white") : Color.parseColor("lightgray"));
            ((ToggleButton) getActivity()
                .findViewById(R.id.oai_esalon_d11_hair_controlbar_gender_male))
                .setTextColor(genderChecks[1] ? 
                              Color.parseColor("white") : Color.parseColor("lightgray"));
  
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        ToggleButton button;
        HairButtonListener listener = new HairButtonListener(this);

        // Each tag equals the button's index in its array, the same mapping setEnabledState uses;
        // the length tags run from 3 for long down to 0 for very short.
        button = (ToggleButton) getActivity()
            .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_long);
        button.setOnClickListener(listener);
        button.setTag(3);
        button = (ToggleButton) getActivity()
            .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_medium);
        button.setOnClickListener(listener);
        button.setTag(2);
        button = (ToggleButton) getActivity()
            .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_short);
        button.setOnClickListener(listener);
        button.setTag(1);
        button = (ToggleButton) getActivity()
            .findViewById(R.id.oai_esalon_d11_hair_controlbar_length_veryshort);
        button.setOnClickListener(listener);
        button.setTag(0);

        button = (ToggleButton) getActivity()
            .findViewById(R.id.oai_esalon_d11_hair_controlbar_gender_female);
        button.setOnClickListener(listener);
        // Gender tags restart at 0 because they index genderChecks, not lengthChecks.
        button.setTag(0);
        button = (ToggleButton) getActivity()
            .findViewById(R.id.oai_esalon_d11_hair_controlbar_gender_male);
        button.setOnClickListener(listener);
        button.setTag(1);

        catalogSpinner = (Spinner)getActivity()
            .findViewById(R.id.oai_esalon_d11_hair_controlbar_catalog);
        ArrayAdapter<CharSequence> catalogAdapter =
            ArrayAdapter.createFromResource(
                getActivity(),
                R.array.oai_esalon_catalog,
                R.layout.oai_esalon_d11_hair_spinner_text);
        catalogAdapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        catalogSpinner.setAdapter(catalogAdapter);

        catalogSpinner.setOnItemSelectedListener(
            new ControlbarCatalogListener(this));
        // The catalog spinner starts at the stored catalogIndex, 3.
        catalogSpinner.setSelection(catalogIndex);

        sortSpinner = (Spinner)
            getActivity().findViewById(R.id.oai_esalon_d11_hair_controlbar_sort);
        ArrayAdapter<CharSequence> sortAdapter =
            ArrayAdapter.createFromResource(
                getActivity(),
                R.array.oai_esalon_sort,
                R.layout.oai_esalon_d11_hair_spinner_text);
        sortAdapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);

        sortSpinner
            .setOnItemSelectedListener(new ControlbarSortListener(this));
        // The sort spinner starts at the stored sortIndex, 1.
        sortSpinner.setSelection(sortIndex);

    }

    /**
     * The getters return the arrays themselves, so a caller that changes them changes this
     * fragment's state.
     */
    public boolean[] getLengthChecks() {
        return lengthChecks;
    }

    public boolean[] getGenderChecks() {
        return genderChecks;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getCatalogIndex() {
        return catalogIndex;
    }

}
