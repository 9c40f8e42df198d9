package jp.co.calrolio.esalon.world.ui;

/**
 * Only the single-int callback does work: it passes home and the position to B11_Home. The other
 * two callbacks ignore their arguments.
 */
class HomePageChangeListener implements android.support.v4.view.bn {
	final B11_Home home;

	HomePageChangeListener(B11_Home home) {
		this.home = home;
	}

	@Override
	public void a(int position) {
		B11_Home.access$100(home, position);
	}

	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}

	@Override
	public void b(int state) {
		// do nothing
	}
}
