package jp.co.calrolio.esalon.world.composite;

/**
 * Called on the UI thread with the final status, the page flags, the text and the url.
 */
public interface LoadResultListener {
    void onResult(int status, String name, boolean[] flags, String extraText, String detailUrl);
}
