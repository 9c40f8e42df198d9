/*
 * Runs each time the mannequin checkbox on the settings screen changes state: it logs the new
 * value, stores it under the key use_mannequine, then updates the shared flag.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import jp.co.calrolio.esalon.world.app.AppFlags;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

/**
 * Saves the mannequin checkbox to the esalon_setting preferences and mirrors it into
 * AppFlags.mannequinEnabled.
 */
class MannequinCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final S01_Setting setting;

    MannequinCheckedListener(S01_Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ErrorReporter.logMessage("S01", "CheckBox Clicked!(" + isChecked + ")");
        SharedPreferences sharedSetting = this.setting.getSharedPreferences("esalon_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedSetting.edit();
        editor.putBoolean("use_mannequine", isChecked);
        // commit writes synchronously, so the value is already stored when the in-memory flag
        // changes on the next line.
        editor.commit();
        AppFlags.mannequinEnabled = isChecked;
    }
}
