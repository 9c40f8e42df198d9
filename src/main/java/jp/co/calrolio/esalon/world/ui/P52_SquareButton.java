/*
 * Button that always measures square: both dimensions become exactly the smaller offered size, so
 * a 200×120 offer measures 120×120. The incoming spec modes are ignored, so an offer of 0 in
 * either dimension yields 0×0.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class P52_SquareButton extends Button
{
    public P52_SquareButton( Context context)
	{
		super ( context);
	}

    public P52_SquareButton( Context context, AttributeSet attrs)
	{
		super ( context, attrs);
	}

    public P52_SquareButton( Context context, AttributeSet attrs, int defStyleAttr)
	{
		super ( context, attrs, defStyleAttr);
	}

	@Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize( widthMeasureSpec);
		int height = MeasureSpec.getSize( heightMeasureSpec);

		int size = ( width < height) ? width : height;
		int spec = MeasureSpec.makeMeasureSpec( size, MeasureSpec.EXACTLY);

		super.onMeasure( spec, spec);
    }
}
