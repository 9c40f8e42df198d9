/*
 * Finishes a gender or length toggle after the reset confirmation: OK applies it and reloads the
 * hair list, and any other result flips the toggle button back.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;
import android.widget.ToggleButton;

class HairConfirmCallback implements DialogCallback{

	final HairButtonListener listener;
	/**
	 * Must be a ToggleButton whose tag holds an Integer, because the two branches cast it those
	 * ways.
	 */
	private final View view;
	
	HairConfirmCallback(HairButtonListener listener, View view){
		this.listener = listener;
		this.view = view;
	}
	
	@Override
	public void onResult(DialogResult result){
		if(result == DialogResult.OK){
			int id = view.getId();
			int index = (Integer)view.getTag();
			listener.controlbar.onToggleClicked(id, index);
			((D11_Hair)listener.controlbar.getActivity()).reloadHairList(true);
		}
		else{
			// キャンセルされたらボタンの状態を元に戻す
			((ToggleButton)view).setChecked(!((ToggleButton)view).isChecked());
		}
	}
}
