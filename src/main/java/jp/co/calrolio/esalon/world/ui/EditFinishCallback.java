/*
 * Finishes the editor activity on any dialog result, OK or not.
 */
package jp.co.calrolio.esalon.world.ui;

class EditFinishCallback implements DialogCallback{

	final E10_Edit editor;
	
	EditFinishCallback(E10_Edit editor){
		this.editor = editor;
	}
	
	@Override
	public void onResult(DialogResult result){
		editor.finish();
	}
}
