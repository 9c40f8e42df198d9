package jp.co.calrolio.esalon.world.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.co.calrolio.esalon.world.R;

/**
 * Fragment holding a banner ad that is added to the layout in onActivityCreated() and torn down
 * in onDestroy().
 */
public class P40_Adbar extends BaseEditFragment {
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.oai_esalon_p40_adbar, container, false);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        // Reset here so onDestroy() can tell whether an ad was ever created.
        adView = null;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState);

        // A new AdView is built on every onActivityCreated() call; onDestroy() must remove the
        // previous one first or views pile up.
        this.adView = new AdView( getActivity());
        this.adView.setAdUnitId( "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.adView.setAdSize( AdSize.BANNER);
        AdRequest oRequest = new AdRequest.Builder().build();
        ( ( LinearLayout) getActivity().findViewById(R.id.oai_esalon_p40_adbar_layout)).addView( this.adView);

        // リクエストの発行
        this.adView.loadAd( oRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detach the view before destroying it and dropping the reference.
        if (this.adView != null) {
            ( ( LinearLayout) getActivity().findViewById(R.id.oai_esalon_p40_adbar_layout)).removeView( this.adView);
            this.adView.removeAllViews();
            this.adView.destroy();
            this.adView = null;
        }
    }
}
