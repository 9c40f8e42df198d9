package jp.co.calrolio.esalon.world.ui;

/**
 * On OK, exits the application and ends the home screen, whose onDestroy releases the pager.
 * Any other result does nothing.
 */
class HomeExitResultListener implements DialogCallback {
    /**
     * The home screen is held strongly for as long as this callback is.
     */
    final B11_Home home;

    HomeExitResultListener(B11_Home home) {
        this.home = home;
    }

    @Override
    public void onResult(DialogResult result) {
        // The result is compared by identity, so a null result leaves the application running.
        if (result == DialogResult.OK) {
            this.home.exitApplication();
        }
    }
}
