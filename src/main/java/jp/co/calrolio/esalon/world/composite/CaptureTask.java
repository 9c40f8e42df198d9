/*
 * Background task for one capture. doInBackground calls the manager's captureImage with the first
 * point and packs the result and status into a CaptureResult. onPostExecute, on the UI thread,
 * cleans up files, clears the manager's task field and notifies its listener.
 */
package jp.co.calrolio.esalon.world.composite;

import android.graphics.Point;
import android.os.AsyncTask;

class CaptureTask extends AsyncTask {
    final CaptureManager owner;

    @Override
    protected Object doInBackground(Object... params) {
        return doCapture((Point[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onCaptureFinished((CaptureResult) result);
    }

    CaptureTask(CaptureManager captureManager) {
        this.owner = captureManager;
    }

    protected CaptureResult doCapture(Point... params) {
        CaptureResult result = new CaptureResult(this.owner);
        result.result = this.owner.captureImage(params[0], result);
        return result;
    }

    protected void onCaptureFinished(CaptureResult result) {
        // Files are kept only for result -1 with status 0; result -1 with status 1 deletes them.
        if (result.result != -1 || result.status != 0) {
            this.owner.deleteCaptureFiles();
        }
        this.owner.captureTask = null;
        if (this.owner.listener != null) {
            this.owner.listener.onCaptureDone(result.result, result.status);
        }
    }
}
