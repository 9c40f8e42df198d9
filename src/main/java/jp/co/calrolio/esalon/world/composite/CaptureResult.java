/*
 * Carries one capture's result code and upload status from the background task.
 */
package jp.co.calrolio.esalon.world.composite;

class CaptureResult {
    final CaptureManager owner;
    public int result;
    public int status;

    CaptureResult(CaptureManager captureManager) {
        this.owner = captureManager;
    }
}
