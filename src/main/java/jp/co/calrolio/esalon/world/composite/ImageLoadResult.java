/*
 * Filled by fetchDiff on the worker thread: status is -1 on success, entries holds String[3] rows,
 * and firstLine and secondLine hold the title lines.
 */
package jp.co.calrolio.esalon.world.composite;

import java.util.List;

class ImageLoadResult {
	final ImageCache owner;
	
	public int status;
	public List items;
	public String firstLine;
	public String secondLine;
	public List entries;
	
	ImageLoadResult(ImageCache owner) {
		this.owner = owner;
	}
}
