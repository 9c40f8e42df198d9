/*
 * Toggle button measured as a square: the smaller of the offered width and height is forced as an
 * exact size on both axes, so an offer of 64×48 measures 48×48. The toggle's checked-state
 * handling is inherited untouched.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class P54_SquareToggleButton extends ToggleButton
{
    public P54_SquareToggleButton( Context context)
	{
		super ( context);
	}

    public P54_SquareToggleButton( Context context, AttributeSet attrs)
	{
		super ( context, attrs);
	}

    public P54_SquareToggleButton( Context context, AttributeSet attrs, int defStyleAttr)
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
