/*
 * Hair-color editing fragment that copies the compositor's hair image into an int pixel buffer,
 * recolors it through a native routine and hands the result back to the compositor as an overlay.
 * A brightness bar and a color-group bar with six thumbnail buttons drive the choices.
 * setAdjustData must run before the views are bound, because bindViews, the click handlers and the
 * thumbnails read the adjData, colorData and pixel buffers it sets up. The color bar selects a
 * group, onProgressChanged rebuilds the six thumbnails for that group, and a thumbnail click
 * recolors with the matching COLOR_IDS entry. Each click that changes something ends by asking the
 * host E10_Edit activity to refresh.
 */
package jp.co.calrolio.esalon.world.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.AppConstants;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class E13_Edit_color extends BaseEditFragment implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Shared compositor that supplies the hair image, brightness and source color type and
     * receives the recolored overlay; it is null until setAdjustData runs and again after
     * releaseData.
     */
    private MannequinCompositor adjData = null;
    
    /**
     * Source pixels of the hair image, row-major with stride width, passed to the native recolor
     * as its input.
     */
    private int [] orgColor = null;
    /**
     * Output pixel buffer of the same length as orgColor; it is passed into the native call and
     * replaced by the array that call returns, so later recolors reuse it.
     */
    private int [] dstColor = null;
    /**
     * Hair image size captured in loadPixels; toBitmap needs these to rebuild a bitmap from the
     * flat buffers.
     */
    private int width = 0;
    private int height = 0;
    
    /**
     * 4x5 ColorMatrix values shared by all thumbnails; makeThumbnail overwrites only the three
     * translation slots for each color.
     */
    private float [] colorData = null;

    /**
     * Current color group taken from the color seek bar; thumbnail slot k maps to
     * COLOR_IDS[group*6+k].
     */
    private int group = 0;

    static {
        // Loads the native library behind AllColoringJNI and ChangeColorDataJNI when the class
        // initializes, so the native methods are bound before any instance calls them.
        System.loadLibrary("ColorJNI");
    }

    /**
     * Finds the position of the compositor's source type in COLOR_IDS and divides it by six to get
     * its group, so index 13 gives group 2. Returns 0 when there is no result image yet or the
     * type is not listed.
     */
    private int getColorGroup()
    {
        int ret = 0;

        if(adjData.getResultImage() == null)
            return ret;

        int cd = adjData.getSourceType();
        int cdi;

        for(cdi=0; cdi<AppConstants.COLOR_IDS.length; cdi++)
        {
            if(cd == AppConstants.COLOR_IDS[cdi])
                break;
        }

        if(cdi < AppConstants.COLOR_IDS.length)
        {
            ret = cdi / 6;
        }

        return ret;
    }

    /**
     * Returns the pixel array that applyColorMatrix turns into the overlay bitmap.
     */
    public native int[] AllColoringJNI(int[] originalColor, int[] dstColor, float[] colorData);
    /**
     * Returns the color data for a color id; applyColor passes it straight to AllColoringJNI.
     */
    public native float[] ChangeColorDataJNI(int id);
    
    /**
     * Tries up to three times to build an ARGB_8888 bitmap from the pixel array, collecting
     * garbage after each failed attempt. If every attempt fails, it logs the last OutOfMemoryError
     * and returns null.
     */
    private Bitmap toBitmap(int[] data, int width, int height){
    	Bitmap bmp = null;
    	OutOfMemoryError oome = null;
        for(int cnt = 0; cnt < 3; cnt++) {
    		try {
    			bmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
	        	if (bmp != null) {
	        		return bmp;
	        	}
    		} catch (OutOfMemoryError e) {
    			oome = e;
    		}
    	    ErrorReporter.collectGarbage();
        }
        if (oome != null) {
        	ErrorReporter.logException(this.getActivity(), oome);
        }
        
        return null;
    }
    
    /**
     * Recolors the hair pixels with the given data, wraps the result as a bitmap and sets it as
     * the compositor overlay for id. Returns false without touching the overlay if the bitmap
     * cannot be built.
     */
    private boolean applyColorMatrix(float [] data, int id)
    {
        // recolor the hair pixels
        dstColor = AllColoringJNI(orgColor, dstColor, data);

        // create bitmap
        Bitmap dstBmp = toBitmap(dstColor, width, height);

        if(dstBmp == null)
        	return false;
        
        // apply image
        adjData.setOverlayImage(dstBmp, id);
        return true;
    }

    /**
     * Allocates an int array with the same three-attempt, collect-and-retry policy as toBitmap; a
     * null result means every attempt ran out of memory.
     */
    private int [] allocPixels(final int size){
    	int [] newPixels = null;
    	OutOfMemoryError oome = null;
    	
    	for(int cnt = 0; cnt < 3; cnt++) {
    		try {
    			newPixels = new int[size];
    	        if (newPixels != null) {
    	        	return newPixels;
    	        }
    		} catch (OutOfMemoryError e) {
    			oome = e;
    		}
    	    ErrorReporter.collectGarbage();
        }
        if (oome != null) {
        	ErrorReporter.logException(this.getActivity(), oome);
        }
        
        return null;
    }
    
    /**
     * Moves the brightness bar by offset, clamped to 0..100, and stops at 50 when the step would
     * cross it, so stepping from 49 by +2 lands on 50 rather than 51. Returns true only when the
     * bar actually moved, which is what lets onClick refresh.
     */
    private boolean adjustBrightness(int offset)
    {
        boolean ret = false;

        SeekBar sb;
        sb = (SeekBar) this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_seek);
        
        int current = sb.getProgress();

        int next = current + offset;
        if(next < 0)
        {
            next = 0;
        }
        else if(next > 100)
        {
            next = 100;
        }
        
        if( (current < 50 && next > 50) || (current > 50 && next < 50) )
            next = 50;

        if(next != current)
        {
            ret = true;
            sb.setProgress(next);
        }

        return ret;
    }

    /**
     * Steps the color bar by offset within its 0..14 range; at 14, a step of +1 stays at 14 and
     * returns false, so no refresh follows. The setProgress call notifies onProgressChanged, which
     * switches the group.
     */
    private boolean adjustColor(int offset)
    {
        boolean ret = false;

        SeekBar sb;
        sb = (SeekBar) this.getActivity().findViewById(R.id.oai_esalon_e13_color_seek);
        int current = sb.getProgress();

        int next = current + offset;
        if(next < 0)
        {
            next = 0;
        }
        else if(next > 14)
        {
            next = 14;
        }

        if(next != current)
        {
            ret = true;
            sb.setProgress(next);
        }

        return ret;
    }

    /**
     * Fills the six thumbnail views with previews of the group's colors, COLOR_IDS[group*6]
     * through COLOR_IDS[group*6+5]; a failed preview leaves its view with a null bitmap.
     */
    private void updateColorThumbnails(int group)
    {
        ImageView iv;
        Bitmap bmp;

        // color 1
        bmp = makeThumbnail(AppConstants.COLOR_IDS[group*6+0]);
        iv = (ImageView) this.getActivity().findViewById(R.id.oai_esalon_e13_color_1);
        iv.setImageBitmap(bmp);
        
        // color 2
        bmp = makeThumbnail(AppConstants.COLOR_IDS[group*6+1]);
        iv = (ImageView) this.getActivity().findViewById(R.id.oai_esalon_e13_color_2);
        iv.setImageBitmap(bmp);
        
        // color 3
        bmp = makeThumbnail(AppConstants.COLOR_IDS[group*6+2]);
        iv = (ImageView) this.getActivity().findViewById(R.id.oai_esalon_e13_color_3);
        iv.setImageBitmap(bmp);
        
        // color 4
        bmp = makeThumbnail(AppConstants.COLOR_IDS[group*6+3]);
        iv = (ImageView) this.getActivity().findViewById(R.id.oai_esalon_e13_color_4);
        iv.setImageBitmap(bmp);
        
        // color 5
        bmp = makeThumbnail(AppConstants.COLOR_IDS[group*6+4]);
        iv = (ImageView) this.getActivity().findViewById(R.id.oai_esalon_e13_color_5);
        iv.setImageBitmap(bmp);
        
        // color 6
        bmp = makeThumbnail(AppConstants.COLOR_IDS[group*6+5]);
        iv = (ImageView) this.getActivity().findViewById(R.id.oai_esalon_e13_color_6);
        iv.setImageBitmap(bmp);
    }

    /**
     * Builds a preview by drawing the base hair button image through a color matrix whose
     * translation slots hold the color's red, green and blue bytes, so 0xA05030 adds 160, 80 and
     * 48 to each channel. The decoded base is recycled on every path, and any exception or
     * OutOfMemoryError is logged and yields null.
     */
    private Bitmap makeThumbnail(int color){
    	Bitmap defaultThumb = null;
    	Bitmap thumb = null;
    	try {
	    	defaultThumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_hair_bw_back);
	    	thumb = Bitmap.createBitmap(defaultThumb.getWidth(), defaultThumb.getHeight(), Bitmap.Config.ARGB_8888);
			
			// set color matrix
	        colorData[4] = (color & 0x00FF0000) >>> 16;
	        colorData[9] = (color & 0x0000FF00) >>> 8;
	        colorData[14] = color & 0x000000FF;
	
	        ColorMatrix matrix;
	        matrix = new ColorMatrix(colorData);
	
	        // create color filter
	        ColorMatrixColorFilter filter;
	        filter = new ColorMatrixColorFilter(matrix);
	
	        // draw
	        Paint paint = new Paint();
	        paint.setColorFilter(filter);
	        
	        Canvas canvas = new Canvas(thumb);
			canvas.drawBitmap(defaultThumb, new Matrix(), paint);
		} catch (Exception e) {
			ErrorReporter.logException(this.getActivity(), e);
			return null;
    	} catch (OutOfMemoryError e) {
   			ErrorReporter.logException(this.getActivity(), e);
   			return null;
   	    } finally {
       		if (defaultThumb != null) {
   	    		defaultThumb.recycle();
   	    	}
   	    }
		
        return thumb;
    }

    /**
     * Captures the hair image size, copies its pixels into orgColor and allocates a matching
     * dstColor cleared to fully transparent. Returns false if either allocation fails, and drops
     * orgColor when dstColor cannot be allocated.
     */
    private boolean loadPixels(){
    	// set android fill color
    	int col = Color.argb(0, 0, 0, 0);

        
        // original image
        Bitmap bmp = adjData.getHairImage();
        width = bmp.getWidth();
        height = bmp.getHeight();

        orgColor = allocPixels(width * height);
        
        if(orgColor != null)
        {
	        bmp.getPixels(orgColor, 0, width, 0, 0, width, height);
	        
	        // dst image
	        dstColor = allocPixels(width * height);
	
	        if(dstColor != null)
	        {
	            // need to clear dst array
	            for(int i=0; i<dstColor.length; i++)
	            {
	                dstColor[i] = col;
	            }
	
	            return true;
	        }
	        else
	        {
	            orgColor = null;
	        }
        }
        
        return false;
    }
    
    /**
     * Wires every button and both seek bars to this fragment and sets the bars from the
     * compositor, so setAdjustData must have run first.
     */
    private void bindViews()
    {
        // brightness/color - minus/plus
    	this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_down).setOnClickListener(this);
    	this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_up).setOnClickListener(this);
    	this.getActivity().findViewById(R.id.oai_esalon_e13_color_left).setOnClickListener(this);
    	this.getActivity().findViewById(R.id.oai_esalon_e13_color_ritght).setOnClickListener(this);
        
        // thumbnails
        this.getActivity().findViewById(R.id.oai_esalon_e13_color_1).setOnClickListener(this);
        this.getActivity().findViewById(R.id.oai_esalon_e13_color_2).setOnClickListener(this);
        this.getActivity().findViewById(R.id.oai_esalon_e13_color_3).setOnClickListener(this);
        this.getActivity().findViewById(R.id.oai_esalon_e13_color_4).setOnClickListener(this);
        this.getActivity().findViewById(R.id.oai_esalon_e13_color_5).setOnClickListener(this);
        this.getActivity().findViewById(R.id.oai_esalon_e13_color_6).setOnClickListener(this);

        // brightness/color bars
        SeekBar sb;

        sb = (SeekBar)this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_seek);
        sb.setOnSeekBarChangeListener(this);
        sb.setProgress(adjData.getBrightness());
        
        sb = (SeekBar)this.getActivity().findViewById(R.id.oai_esalon_e13_color_seek);
        sb.setOnSeekBarChangeListener(this);
        int group = this.getColorGroup();
        // setProgress with an unchanged value does not notify the listener, so when the stored
        // group already equals the bar position the handler is called directly to build the
        // thumbnails.
        if(group == sb.getProgress())
        {
            onProgressChanged(sb, group, false);
        }
        sb.setProgress(group);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.oai_esalon_e13_edit_color, container, false);
        return v;
    }

    /**
     * Fetches the color data for id from the native side and recolors with it.
     */
    public void applyColor(int id)
    {
        // get color matrix
        float [] data = ChangeColorDataJNI(id);

        // apply image
    	applyColorMatrix(data, id);
    }

    /*
     *  public interface
     */

    public boolean setAdjustData(MannequinCompositor data)
    {
        // Stores the compositor, creates the shared thumbnail matrix once (makeThumbnail later
        // overwrites its offsets), and loads the pixel buffers. Returns false if memory runs out
        // at either step.
        adjData = data;

        try {
            if (colorData == null) {
                colorData = new float[]{1,0,0,0,1,  0,1,0,0,1,  0,0,1,0,1,  0,0,0,1,0};
            }
        } catch (OutOfMemoryError e) {
            ErrorReporter.logException(this.getActivity(), e);
            return false;
        }
        
        return loadPixels();
    }

    /*
     *  override interface
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Binding waits until the activity exists because every view is looked up through
        // getActivity().
        bindViews();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // pauseRepeat on pause and resumeRepeat on resume are paired here; keep both methods in
        // step if either changes.
        P51_RepeatButton btn;
        
        btn =(P51_RepeatButton)this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_down);
        if( btn != null)
            btn.pauseRepeat();
        btn =(P51_RepeatButton)this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_up);
        if( btn != null)
            btn.pauseRepeat();
        btn =(P51_RepeatButton)this.getActivity().findViewById(R.id.oai_esalon_e13_color_left);
        if( btn != null)
            btn.pauseRepeat();
        btn =(P51_RepeatButton)this.getActivity().findViewById(R.id.oai_esalon_e13_color_ritght);
        if( btn != null)
            btn.pauseRepeat();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Resumes the same four repeat buttons that onPause paused; each lookup may return null,
        // so each result is checked.
        P51_RepeatButton btn;
        
        btn =(P51_RepeatButton)this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_down);
        if( btn != null)
            btn.resumeRepeat();
        btn =(P51_RepeatButton)this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_up);
        if( btn != null)
            btn.resumeRepeat();
        btn =(P51_RepeatButton)this.getActivity().findViewById(R.id.oai_esalon_e13_color_left);
        if( btn != null)
            btn.resumeRepeat();
        btn =(P51_RepeatButton)this.getActivity().findViewById(R.id.oai_esalon_e13_color_ritght);
        if( btn != null)
            btn.resumeRepeat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the compositor and pixel buffers so this fragment no longer holds them after it is
        // destroyed.
        releaseData();
    }

    @Override
    public void onClick(View v) {

        // Step buttons return without a refresh when the bar did not move. Thumbnail buttons use
        // the current group, so slot 3 in group 2 applies COLOR_IDS[14].
        switch(v.getId())
        {
            case R.id.oai_esalon_e13_brightness_down:
            {
                if(! this.adjustBrightness(-2))
                    return;
                break;
            }
            case R.id.oai_esalon_e13_brightness_up:
            {
                if(! this.adjustBrightness(2))
                    return;
                break;
            }
            case R.id.oai_esalon_e13_color_left:
            {
                if(! this.adjustColor(-1))
                    return;
                break;
            }
            case R.id.oai_esalon_e13_color_ritght:
            {
                if(! this.adjustColor(1))
                    return;
                break;
            }
            case R.id.oai_esalon_e13_color_1:
            {
                this.applyColor(AppConstants.COLOR_IDS[group*6+0]);
                break;
            }
            case R.id.oai_esalon_e13_color_2:
            {
                this.applyColor(AppConstants.COLOR_IDS[group*6+1]);
                break;
            }
            case R.id.oai_esalon_e13_color_3:
            {
                this.applyColor(AppConstants.COLOR_IDS[group*6+2]);
                break;
            }
            case R.id.oai_esalon_e13_color_4:
            {
                this.applyColor(AppConstants.COLOR_IDS[group*6+3]);
                break;
            }
            case R.id.oai_esalon_e13_color_5:
            {
                this.applyColor(AppConstants.COLOR_IDS[group*6+4]);
                break;
            }
            case R.id.oai_esalon_e13_color_6:
            {
                this.applyColor(AppConstants.COLOR_IDS[group*6+5]);
                break;
            }
            default:
                return;
        }

        ((E10_Edit)this.getActivity()).refresh();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Brightness changes go straight to the compositor and redraw. Color bar changes only
        // switch the group and rebuild the thumbnails, and nothing is applied until a thumbnail is
        // clicked.
        switch(seekBar.getId())
        {
            case R.id.oai_esalon_e13_brightness_seek:
                adjData.setBrightness(progress);
                ((E10_Edit)this.getActivity()).refresh();
                break;
            case R.id.oai_esalon_e13_color_seek:
                group = progress;
                this.updateColorThumbnails(group);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Clears every reference that setAdjustData created; setAdjustData must run again before the
     * fragment can recolor.
     */
    public void releaseData()
    {
        adjData = null;
        orgColor = null;
        dstColor = null;
        colorData = null;
    }
    
    /**
     * Resynchronizes both bars with the compositor's brightness and color group; a changed value
     * fires onProgressChanged, which redraws or rebuilds the thumbnails.
     */
    public void refreshProgress(){
    	SeekBar sb;

        sb = (SeekBar)this.getActivity().findViewById(R.id.oai_esalon_e13_brightness_seek);
    	sb.setProgress(adjData.getBrightness());
    	
    	sb = (SeekBar) this.getActivity().findViewById(R.id.oai_esalon_e13_color_seek);
        sb.setProgress(this.getColorGroup());
    }
}
