/*
 * Handles taps on the gender and length toggle buttons of the hair control bar. When the hair
 * screen already has a selection, it asks for confirmation first and leaves the toggle to
 * HairConfirmCallback. Otherwise it applies the toggle and reloads the hair list at once.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;
import android.view.View.OnClickListener;

import jp.co.calrolio.esalon.world.R;

//性別選択ボタン・長さ選択ボタンのタッチリスナー
class HairButtonListener implements OnClickListener{
	
	final D11_Hair_controlbar controlbar;
	
	HairButtonListener(D11_Hair_controlbar controlbar){
		this.controlbar = controlbar;
	}
	
	@Override
	public void onClick(View v){
		// Taps are ignored while the control bar is disabled.
		if(controlbar.enabled){
			int id = v.getId();
			switch(id){
			case R.id.oai_esalon_d11_hair_controlbar_length_long:
			case R.id.oai_esalon_d11_hair_controlbar_length_medium:
			case R.id.oai_esalon_d11_hair_controlbar_length_short:
			case R.id.oai_esalon_d11_hair_controlbar_length_veryshort:
			case R.id.oai_esalon_d11_hair_controlbar_gender_female:
			case R.id.oai_esalon_d11_hair_controlbar_gender_male:{
				// 選択中のものがあればリセットの確認を取る
				if(((D11_Hair)controlbar.getActivity()).hasSelection()){
					// The clicked view goes with the callback, so the callback can apply or undo
					// this same toggle.
					new ErrorDialog(controlbar.getActivity(), DialogType.CONFIRM_RESET_SELECTED, new HairConfirmCallback(this, v)).show();
				}
				else{
					// The button's tag must hold an Integer, or this cast throws. It is passed to
					// onToggleClicked as the index.
					int index = (Integer)v.getTag();
					controlbar.onToggleClicked(id, index);
					((D11_Hair)controlbar.getActivity()).reloadHairList(true);
				}
				break;}
			default:
				break;
			}
		}
	}
}
