/*
 * Callback receiving a finished capture's result code and upload status.
 */
package jp.co.calrolio.esalon.world.composite;

public interface CaptureListener {
    void onCaptureDone(int result, int status);
}
