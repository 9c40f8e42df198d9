/*
 * Applies or rolls back a catalog choice on the hair control bar once the confirm dialog closes.
 */
package jp.co.calrolio.esalon.world.ui;

class CatalogConfirmListener implements DialogCallback {

  final D11_Hair_controlbar controlbar;
  private final int index;

  CatalogConfirmListener(D11_Hair_controlbar controlbar, int index) {

    this.controlbar = controlbar;
    this.index = index;
  }

  @Override
  public void onResult(DialogResult result) {

    if (result == DialogResult.OK) {
      controlbar.catalogIndex = index;
      ((D11_Hair) controlbar.getActivity()).reloadHairList(true);
    } else {
      // The flag is raised before setSelection because that call can report a new selection as the
      // spinner returns to the last confirmed index.
      controlbar.suppressCatalogEvent = true;
      controlbar.catalogSpinner.setSelection(controlbar.catalogIndex);
    }
  }
}
