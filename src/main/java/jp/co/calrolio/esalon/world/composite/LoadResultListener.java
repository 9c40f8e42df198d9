package jp.co.calrolio.esalon.world.composite;

/**
 * Called on the UI thread with the final status and the paths that were produced.
 */
public interface LoadResultListener {
    void onResult(int status, String name, boolean[] flags, String extraPath, String detailPath);
}
