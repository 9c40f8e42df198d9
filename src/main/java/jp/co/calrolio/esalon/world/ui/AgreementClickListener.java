/*
 * Opens the agreement page when tapped: logs the click, reads the page URL from a string resource
 * of the settings activity, and starts an ACTION_VIEW intent for it.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

class AgreementClickListener implements View.OnClickListener {
    final S01_Setting setting;

    AgreementClickListener(S01_Setting setting) {
        this.setting = setting;
    }

    @Override
    public void onClick(View view) {
        ErrorReporter.logMessage("S01", "Agreement Clicked!");
        String url = this.setting.getString(R.string.oai_esalon_agreement_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.setting.startActivity(intent);
    }
}
