/*
 * Custom view that paints the mannequin image and then the compositor's display image on top,
 * using the hair matrix and color paint, so the hair covers the mannequin. It draws nothing until
 * a compositor is set, that compositor reports it can composite, and both matrices are available.
 */
package jp.co.calrolio.esalon.world.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class E1x_CompositeView extends View {
    public E1x_CompositeView(Context context)
    {
        super(context);
        this.resetAdjData();
    }

    public E1x_CompositeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.resetAdjData();
    }
    
    public E1x_CompositeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.resetAdjData();
    }

    private void resetAdjData()
    {
        this.adjData = null;
    }

    public void clearAdjData()
    {
        this.resetAdjData();
    }
    
    private MannequinCompositor adjData;

    @Override
    protected void onDraw(Canvas canvas) {
        if (adjData == null || !adjData.canComposite()) {
            return;
        }

        Matrix backMatrix = adjData.getMannequinMatrix();
        Matrix hairMatrix = adjData.getHairMatrix();
        if (hairMatrix == null || backMatrix == null) {
            return;
        }
        
        canvas.drawBitmap(adjData.getMannequinImage(), backMatrix, null);
        canvas.drawBitmap(adjData.getDisplayImage(), hairMatrix, adjData.getColorPaint());
    }
    
    /**
     * Only stores the reference; it does not request a redraw.
     */
    public void setAdjData(MannequinCompositor adjData)
    {
        this.adjData = adjData;
    }
}
