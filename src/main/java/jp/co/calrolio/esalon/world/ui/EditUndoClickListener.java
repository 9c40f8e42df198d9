package jp.co.calrolio.esalon.world.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click listener that forwards every click to the editor's onUndoClicked. The clicked view is ignored.
 */
class EditUndoClickListener implements OnClickListener{
	
	final E10_Edit editor;
	
	EditUndoClickListener(E10_Edit editor){
		this.editor = editor;
	}
	
	@Override
	public void onClick(View v){
		editor.onUndoClicked();
	}
}
