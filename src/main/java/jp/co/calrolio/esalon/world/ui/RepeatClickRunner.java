/*
 * Auto-repeat step: while the button's repeating flag is set, each run clicks it and reposts
 * itself 100 ms later; clearing the flag ends the loop.
 */
package jp.co.calrolio.esalon.world.ui;

class RepeatClickRunner implements Runnable {
    final P51_RepeatButton button;

    RepeatClickRunner(P51_RepeatButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (this.button.repeating) {
            this.button.performClick();

            try {
                this.button.handler.postDelayed(this, 100L);
            } catch (NullPointerException ignored) {
            }

        }
    }
}
