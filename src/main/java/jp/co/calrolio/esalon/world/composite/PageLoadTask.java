/*
 * Background task for one page load. doInBackground runs the loader's steps in order, loadPages,
 * loadPreview, loadDetail and then moveTempFiles, each only if the step before returned -1.
 * onPostExecute, on the UI thread, deletes the temp files on any other status, clears the loader's
 * task field and passes the result to the listener.
 */
package jp.co.calrolio.esalon.world.composite;

import android.os.AsyncTask;

class PageLoadTask extends AsyncTask {
    final PageLoader loader;

    @Override
    protected Object doInBackground(Object... params) {
        return loadInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((LoadResult) result);
    }

    PageLoadTask(PageLoader pageLoader) {
        this.loader = pageLoader;
    }

    protected LoadResult loadInBackground(String... params) {
        // Only the first string is used as the page path, and it also becomes the result's name.
        String path = params[0];
        LoadResult result = new LoadResult(this.loader, path);
        result.status = this.loader.loadPages(path, result);
        if (result.status == -1) {
            result.status = this.loader.loadPreview(path, result);
            if (result.status == -1) {
                result.status = this.loader.loadDetail(path, result);
                if (result.status == -1) {
                    this.loader.moveTempFiles(path, result);
                }
            }
        }
        return result;
    }

    protected void deliverResult(LoadResult result) {
        if (result.status != -1) {
            this.loader.deleteTempFile();
        }
        this.loader.task = null;
        if (this.loader.listener != null) {
            this.loader.listener.onResult(result.status, result.name, result.flags, result.extraText, result.detailUrl);
        }
    }
}
