/*
 * Carries startFetch's filter arguments to ImageLoadTask's worker, which passes them on to
 * fetchDiff.
 */
package jp.co.calrolio.esalon.world.composite;

class ImageLoadParams {
	final ImageCache owner;
	
	public boolean[] gender;
	public boolean[] hairLength;
	public int order;
	public int thema;
	
	ImageLoadParams(ImageCache owner) {
		this.owner = owner;
	}
}
