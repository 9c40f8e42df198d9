/*
 * Settings screen that hides the top bar's help slot and shows the mannequin option from
 * AppFlags.mannequinEnabled. It wires that option, the agreement row and the policy row to their
 * listeners. Every finish() first calls ErrorReporter.collectGarbage().
 */
package jp.co.calrolio.esalon.world.ui;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.AppFlags;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class S01_Setting extends BaseActivity
{
    private void initTopbar() {
        // topbar
        P10_Topbar frag = ( P10_Topbar) getSupportFragmentManager().findFragmentById( R.id.oai_esalon_s01_album_topbar);
        // The fragment from the layout is attached during setContentView(), so its holders exist
        // here. The arguments for slot 1 are ignored by setButton() in any case.
        frag.setButton( 1, false, false, null);  // 非表示
    }

    private void initPlaceholder() {
    }

    @Override
    public void finish()
    {
        ErrorReporter.collectGarbage();
        super.finish();
    }

	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState);
        setContentView( R.layout.oai_esalon_s01_setting);

        this.initTopbar();
        this.initPlaceholder();
        CheckBox oCheckBox = ( CheckBox) this.findViewById( R.id.oai_esalon_s01_check_use_mannequine);
        // The checked state is set before the listener is added, so loading it does not fire
        // MannequinCheckedListener.
        oCheckBox.setChecked( AppFlags.mannequinEnabled);
        oCheckBox.setOnCheckedChangeListener( new MannequinCheckedListener( this));

        ((LinearLayout) this.findViewById( R.id.oai_esalon_s01_agreement_linear)).setOnClickListener( new AgreementClickListener( this));
        ((LinearLayout) this.findViewById( R.id.oai_esalon_s01_policy_linear)).setOnClickListener( new PolicyClickListener( this));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
