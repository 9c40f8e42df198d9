package jp.co.calrolio.esalon.world.ui;

/**
 * Only the single-int callback does work: it passes the position to B11_Home.showCompositeAt. The
 * other two callbacks ignore their arguments.
 */
class HomePageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final B11_Home home;

	HomePageChangeListener(B11_Home home) {
		this.home = home;
	}

	@Override
	public void onPageSelected(int position) {
		home.showCompositeAt(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing
	}
}
