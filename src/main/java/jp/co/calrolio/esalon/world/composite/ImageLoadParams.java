package jp.co.calrolio.esalon.world.composite;

class ImageLoadParams {
	/**
	 * Tied to its cache for the life of one background fetch.
	 */
	final ImageCache owner;
	
	public boolean[] oldFlags;
	public boolean[] newFlags;
	public int limit;
	public int startIndex;
	
	ImageLoadParams(ImageCache owner) {
		this.owner = owner;
	}
}
