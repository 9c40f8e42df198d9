/*
 * Repeat button measured square like P52_SquareButton: width and height both become exactly the
 * smaller offered size, so 90 wide by 150 high gives 90×90. The long-click repeat behaviour comes
 * unchanged from P51_RepeatButton.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.util.AttributeSet;

public class P53_SquareRepeatButton extends P51_RepeatButton
{
    public P53_SquareRepeatButton( Context context)
	{
		super ( context);
	}

    public P53_SquareRepeatButton( Context context, AttributeSet attrs)
	{
		super ( context, attrs);
	}

    public P53_SquareRepeatButton( Context context, AttributeSet attrs, int defStyleAttr)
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
