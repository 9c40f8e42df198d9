/*
 * Shows one help image full screen, chosen by the int extra "extra_page", and closes on any tap of
 * the layout. The extra "extra_help_type" picks the mode. Mode 1 keeps the layout's child views
 * and wires the checkbox. Mode 2 clears them and records that topics were shown when the screen is
 * tapped. Any other value clears them as a plain description. A missing page, an unmapped page or
 * a failure while building the view shows an error dialog whose callback, onResult(), finishes the
 * activity. Settings are written to the "esalon_setting" preferences and mirrored into AppFlags.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.AppFlags;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class H00_Help extends EsalonBaseActivity implements View.OnClickListener, DialogCallback {
    /**
     * Mode read from "extra_help_type". It is 0 when the extra is absent, which gives the plain
     * description layout.
     */
    int helpType = 0;

    /**
     * Maps a page key to a background drawable and returns -1 for unmapped keys. Keys 7 and 8
     * share one image: for example, 8 gives help_c31_ari, while 0 or 15 give -1.
     */
    private static int getHelpImageRes(int iPagekey) {
        int iResKey = -1;
        switch( iPagekey) {
        case 1:
            iResKey = R.drawable.help_b11_ari;
            break;
        case 2:
            iResKey = R.drawable.help_b12_ari;
            break;
        case 3:
            iResKey = R.drawable.help_b13_ari;
            break;
        case 4:
            iResKey = R.drawable.help_b21_ari;
            break;
        case 5:
            iResKey = R.drawable.help_c11_ari;
            break;
        case 6:
            iResKey = R.drawable.help_c21_ari;
            break;
        case 7:
        case 8:
            iResKey = R.drawable.help_c31_ari;
            break;
        case 9:
            iResKey = R.drawable.help_c41_ari;
            break;
        case 10:
            iResKey = R.drawable.help_c51_ari;
            break;
        case 11:
            iResKey = R.drawable.help_d11_ari;
            break;
        case 12:
            iResKey = R.drawable.help_e11_ari;
            break;
        case 13:
            iResKey = R.drawable.help_e12_ari;
            break;
        case 14:
            iResKey = R.drawable.help_e13_ari;
            break;
        case 111:
            iResKey = R.drawable.guidance_d11;
            break;
        case 112:
            iResKey = R.drawable.topics_esalon;
            break;
        }
        return iResKey;
    }

    @Override
    public void onResult(DialogResult result) {
        // Every error dialog in this activity is created with this activity as its callback, so
        // any result closes the help screen.
        finish();
    }

    @Override
    public void onClick(View vClicked) {
        // Only the topics view records that the topics have been shown and changes AppFlags.topicsDisplay.
        if( 2 == this.helpType) {
            // トピックス表示の設定を保存する
            SharedPreferences prefs = this.getSharedPreferences( "esalon_setting", Activity.MODE_PRIVATE);
            // commit() writes synchronously, so the flag is stored before the activity finishes.
            SharedPreferences.Editor oEditor = prefs.edit();
            oEditor.putInt( "topics_display", 1);
            oEditor.commit();
            AppFlags.topicsDisplay = 1;
        }

        // なにかタッチされたら閉じる
        this.finish();

        ErrorReporter.collectGarbage();
    }

    /**
     * Toggles the selected state by hand and persists it as "guidance_display", mirroring the
     * value into AppFlags.guidanceDisplay.
     */
    public void onClickCheckBox(View v) {
        // The view's selected state is the only record of the current value, so each tap flips it;
        // the first tap on an unselected view stores true.
        boolean bChecked = !v.isSelected();
        v.setSelected(bChecked);
        // ガイダンス表示の設定を保存する
        SharedPreferences prefs = this.getSharedPreferences( "esalon_setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor oEditor = prefs.edit();
        oEditor.putBoolean( "guidance_display", bChecked);
        oEditor.commit();
        AppFlags.guidanceDisplay = bChecked;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.oai_esalon_h00_help);

        int iPagekey, iResKey;
        Intent oIntent = getIntent();
        // 0 stands for a missing extra. Returning early skips the tap listener at the end, so only
        // the dialog can close the screen.
        iPagekey = oIntent.getIntExtra( "extra_page",  0);
        if (iPagekey == 0) {
            ErrorDialog oErrorDialog = new ErrorDialog( this, DialogType.ERROR_UNKNOWN, this);
            oErrorDialog.show();
            return;
        }
        this.helpType = oIntent.getIntExtra( "extra_help_type", 0);
        iResKey = getHelpImageRes( iPagekey);
        // Reached for keys getHelpImageRes() does not map, for example a page key of 15.
        if( iResKey == -1) {
            ErrorDialog oErrorDialog = new ErrorDialog( this, DialogType.ERROR_UNKNOWN, this);
            oErrorDialog.show();
            return;
        }
        try {
            if ( this.helpType == 1) {
                LinearLayout oLinearLayout = ( LinearLayout) this.findViewById( R.id.oai_esalon_h00_help_layout);
                oLinearLayout.setBackgroundResource( iResKey);

                this.findViewById( R.id.oai_esalon_h00_help_checkbox).setOnClickListener( new HelpCheckBoxClickListener(this));
            } else if ( this.helpType == 2) {
                // 背景画像を上書き
                this.findViewById( R.id.oai_esalon_h00_help_layout).setBackgroundResource( iResKey);
                // チェックボックスは不適用なので削除
                LinearLayout oLinearLayout = ( LinearLayout) this.findViewById( R.id.oai_esalon_h00_help_layout);
                // Removing all children leaves only the background image, so the checkbox is gone
                // in this mode.
                oLinearLayout.removeAllViews();
            } else {
                // ただの説明なので、背景画像を上書き
                this.findViewById( R.id.oai_esalon_h00_help_layout).setBackgroundResource( iResKey);
                LinearLayout oLinearLayout = ( LinearLayout) this.findViewById( R.id.oai_esalon_h00_help_layout);
                oLinearLayout.removeAllViews();
            }
        } catch( Exception e) {
            // Catches failures such as a failed cast or a missing view, which leave the screen
            // without its tap listener.
            ErrorReporter.logException( this, e);
            ErrorDialog oErrorDialog = new ErrorDialog( this, DialogType.ERROR_UNKNOWN, this);
            oErrorDialog.show();
            return;
        } catch( OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so running out of memory while
            // loading the drawable needs its own catch and reports the memory error instead.
            ErrorReporter.logException( this, e);
            ErrorDialog oErrorDialog = new ErrorDialog( this, DialogType.ERROR_MEMORY, this);
            oErrorDialog.show();
            return;
        }

        // Reached only after a successful setup, so any tap on the layout calls onClick().
        findViewById( R.id.oai_esalon_h00_help_layout).setOnClickListener( this);
    }
}
