/*
 * Resets the editor's edits only when the confirmation dialog returns OK; any other result does
 * nothing.
 */
package jp.co.calrolio.esalon.world.ui;

class EditConfirmCallback implements DialogCallback{

	final E10_Edit editor;
	
	EditConfirmCallback(E10_Edit editor){
		this.editor = editor;
	}
	
	@Override
	public void onResult(DialogResult result){
		if(result == DialogResult.OK){
			editor.resetEdit();
		}
	}
}
