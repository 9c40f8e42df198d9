/*
 * Callbacks for button, gesture and colour clicks, each given the clicked view.
 */
package jp.co.calrolio.esalon.world.ui;

import android.view.View;

public interface EditClickHandler {
    void onClickButton(View view);

    void onClickGesture(View view);

    void onClickColor(View view);
}
