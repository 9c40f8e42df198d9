/*
 * Top bar fragment with two slots kept in buttons: index 0 is back and index 1 is help. Holders
 * are made in onAttach(), and hosts may change them through setButton(). onActivityCreated() then
 * copies their state to the views and registers the click listeners, and onDestroy() releases
 * them. A tap on back runs the host's listener or finishes the activity. A tap on help opens
 * H00_Help for the page set by setPage(). The help view is always left invisible, and setButton()
 * cannot give it a listener.
 */
package jp.co.calrolio.esalon.world.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class P10_Topbar extends BaseEditFragment {
    /**
     * Indexed 0 for back and 1 for help. It is null until onAttach() and after onDestroy().
     */
    private TopbarViewHolder[] buttons;
    /**
     * Passed to H00_Help as "extra_page". It stays 0 unless setPage() is called, and H00_Help
     * answers 0 with an error dialog.
     */
    private int page;

    void onHelpClicked( View vClicked) {
        ErrorReporter.logMessage( "P10", "Help Clicked!");
        // This class never stores a listener in slot 1, so help taps reach the H00_Help branch. No
        // "extra_help_type" is sent, so H00_Help shows the plain description; for example, page 5
        // shows help_c11_ari.
        if (buttons[1].clickListener != null) {
            buttons[1].clickListener.onClick( vClicked);
        } else {
            Intent oIntent= new Intent( this.getActivity(), H00_Help.class);
            oIntent.putExtra( "extra_page", this.page) ;
            this.startActivity( oIntent);
        }
    }

    final void onClickBack( View vClicked) {
        ErrorReporter.logMessage( "P10", "Back Clicked!");
        // A host listener replaces the default; without one, back simply finishes the hosting
        // activity.
        if (buttons[0].clickListener != null) {
            buttons[0].clickListener.onClick( vClicked);
        } else {
            this.getActivity().finish();
        }
    }

    /**
     * The slot states must exist before onActivityCreated() binds the views, because it reads
     * visible and enabled.
     */
    private void initButtons() {
        buttons = new TopbarViewHolder[2];

        buttons[0] = new TopbarViewHolder(this);
        buttons[0].button = null;
        buttons[0].visible = true;  // 表示
        buttons[0].enabled = true; // 押下可
        buttons[0].clickListener = null;

        buttons[1] = new TopbarViewHolder(this);
        buttons[1].button = null;
        // The help slot starts hidden, and onActivityCreated() also forces it invisible.
        buttons[1].visible = false;  // 非表示
        buttons[1].enabled = true; // 押下可
        buttons[1].clickListener = null;
    }

    private void releaseButtons() {
        // Returns at once if onAttach() never ran, since buttons is only built there.
        if (buttons == null) return;

        if (buttons[0] != null) {
            if (buttons[0].button != null) {
                // Listeners are detached from the views before the references are dropped.
                buttons[0].button.setOnClickListener( null);
                buttons[0].button = null;
            }
            buttons[0].clickListener = null;
            buttons[0] = null;
        }

        if (buttons[1] != null) {
            if (buttons[1].button != null) {
                buttons[1].button.setOnClickListener( null);
                buttons[1].button = null;
            }
            buttons[1].clickListener = null;
            buttons[1] = null;
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate( R.layout.oai_esalon_p10_topbar, container, false);
    }

    //------------------------
    // public method
    //------------------------
    public void setPage( int page) {
        this.page = page;
    }

    /**
     * Only valid after onActivityCreated() has bound the buttons, or button is null. The help
     * button is always disabled whatever is passed.
     */
    public void setButtonEnabled( int index, boolean bEnabled) {
        if ((index >= 0) && (index < 2)) {
            if (1 == index) {
                buttons[index].button.setEnabled( false);
            } else {
                buttons[index].button.setEnabled( bEnabled);
            }
        }
    }

    /**
     * Must be called before onActivityCreated() to take effect, since it copies these flags onto
     * the views. Requests for index 1 are ignored and the slot is always hidden, disabled and has
     * no listener.
     */
    public void setButton( int index, boolean bVisible, boolean bEnabled, View.OnClickListener oListener) {
        if ((index >= 0) && (index < 2)) {
            // Out-of-range indexes are ignored, and the holder must already exist, so this needs
            // onAttach() to have run.
            TopbarViewHolder oHolder = buttons[index];

            if (1 == index) {
                oHolder.visible = false;
                oHolder.enabled = false;
                oHolder.clickListener = null;
            } else {
                oHolder.visible = bVisible;
                oHolder.enabled = bEnabled;
                oHolder.clickListener = oListener;
            }
        }
    }

    //------------------------
    // override method
    //------------------------
    @Override
    public void onAttach( Activity oActivity) {
        // Building the holders at attach lets a host call setButton() from its own onCreate()
        // after setContentView(), as S01_Setting does.
        super.onAttach( oActivity);

        // 最初に、ボタンを生成しておく
        this.initButtons();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState);

        // 戻る
        View v;
        // Views are looked up in the activity, so the bar's layout must already be part of the
        // activity's content.
        v = this.getActivity().findViewById(R.id.oai_esalon_p10_topbar_back);
        v.setOnClickListener( new TopbarBackClickListener( this));
        if (buttons[0].visible) {
            v.setVisibility( View.VISIBLE);
        } else {
            v.setVisibility( View.INVISIBLE);
        }
        v.setEnabled( buttons[0].enabled);
        buttons[0].button = ( Button) v;

        // ヘルプ
        v = this.getActivity().findViewById(R.id.oai_esalon_p10_topbar_help);
        v.setOnClickListener( new TopbarHelpClickListener( this));
        // Help visibility ignores the holder's visible flag.
        v.setVisibility( View.INVISIBLE);
        v.setEnabled( buttons[1].enabled);
        buttons[1].button = ( Button) v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 明示的に削除しておく
        this.releaseButtons();
    }
}
