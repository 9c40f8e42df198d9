/*
 * Callback that receives the list status, the parsed String[3] entries and the two title lines.
 */
package jp.co.calrolio.esalon.world.composite;

import java.util.List;

public interface ImageLoadListener {
	public void onLoaded(int status, List items, String firstLine, String secondLine);
}
