/*
 * Keeps the distance and angle between the first two pointers of a touch and turns their change
 * into zoom and rotation steps. EditGestureFragment calls update on each two-finger event,
 * beginPinch to fix the start values, and applyPinch to switch to the combined mode. It then calls
 * scaleStep and rotateStep, passing modified as true on the first step so that step measures from
 * the start values. reset returns the tracker to mode 50 with every value at zero.
 */
package jp.co.calrolio.esalon.world.ui;

import android.util.FloatMath;
import android.view.MotionEvent;

import jp.co.calrolio.esalon.world.app.EsalonApplication;

//***************************************************************************
//* クラス名		PinchTracker
//*
//* 機能			マネキンコンポーザを拡大縮小・回転させるためのタッチ操作を追跡する
//***************************************************************************
class PinchTracker{
	
	private int mode;									///< 操作のモード(50:開始前 51:ピンチ中 52:拡大縮小 53:回転 54:拡大縮小と回転)
	
	private float firstX, firstY;										///< 1本目の指の座標
	private float secondX, secondY;									///< 2本目の指の座標
	private float distance, angle;									///< 今の指の間の距離と角度
	private float startDistance, startAngle;									///< ピンチ開始時の距離と角度
	private float lastDistance, lastAngle;									///< 前回の距離と角度
	final EditGestureFragment owner;

	public PinchTracker(EditGestureFragment owner){
		this.owner = owner;
		reset();
	}

	/**
	 * Signed change from first to second; for example, 10 then 15 gives 5.
	 */
	private float difference(float first, float second){
		return second - first;
	}
	//--------------------------------------------------------------------------
	//	モードの設定
	//	@param mode 設定するモード
	//--------------------------------------------------------------------------
	private void setMode(int mode){
		this.mode = mode;
	}

	private float distance(float firstX, float firstY, float secondX, float secondY){
		float sx = secondX - firstX;
		float sy = secondY - firstY;
		// Straight-line length between the two fingers; for example, (0,0) and (30,40) give 50.
		return FloatMath.sqrt(sx*sx + sy*sy);
	}

	//--------------------------------------------------------------------------
	//	2本の指の座標から距離と角度を更新する
	//--------------------------------------------------------------------------
	final boolean update(MotionEvent ev){
		// Distance and angle change only when two pointers were read. Otherwise the previous
		// values stay and false is returned.
		boolean modified = false;
		if(readPointers(ev)){
			distance = distance(firstX, firstY, secondX, secondY);
			angle = angle(firstX, firstY, secondX, secondY);
			modified = true;
		}
		return modified;
	}

	private boolean readPointers(MotionEvent ev){
		boolean ready = false;
		try{
			// Pointer indexes 0 and 1 are used, whichever fingers those are. The fields are
			// assigned only after all four reads succeed, so a thrown exception leaves the
			// previous pair intact.
			if(ev.getPointerCount() >= 2){
				float fx = ev.getX(0);
				float fy = ev.getY(0);
				float sx = ev.getX(1);
				float sy = ev.getY(1);
				firstX = fx;
				firstY = fy;
				secondX = sx;
				secondY = sy;
				ready = true;
			}
		}
		catch(Exception e){

		}
		return ready;
	}
	public float angle(float fx, float fy, float sx, float sy){
	    // atan2 gives -180 to 180 degrees, and negative results get 360 added: (0,0) to (0,10)
	    // gives 90, and -45 becomes 315. The final check keeps the result below 360 when adding
	    // 360 to a tiny negative rounds up to exactly 360.
	    float degrees = (float)Math.toDegrees(Math.atan2(sy - fy, sx - fx));
	    if (degrees < 0){
	        degrees += 360f;
	    }
	    return degrees < 360f ? degrees : degrees - 360f;
	}

	//--------------------------------------------------------------------------
	//	ピンチでの拡大縮小で変化する倍率を取得
	//--------------------------------------------------------------------------
	public float scaleStep(boolean modified){
		float ret = 0.0f;
		if(modified){
			lastDistance = startDistance;
		}
		// Ratio of the current distance to the previous one, minus 1, divided by 5: going from 200
		// to 220 gives 0.1, so 0.02. lastDistance is then updated, so the next call returns only
		// the newer change.
		float s = (distance/lastDistance - 1.0f);
		ret =  s / 5.0f;
		lastDistance = distance;
		return ret;
	}

	//--------------------------------------------------------------------------
	//	初期化
	//--------------------------------------------------------------------------
	public void reset(){
		setMode(50);
		firstX = 0.0f;
		firstY = 0.0f;
		secondX = 0.0f;
		secondY = 0.0f;
		distance = 0.0f;
		angle = 0.0f;
		startDistance = 0.0f;
		startAngle = 0.0f;
		lastDistance = 0.0f;
		lastAngle = 0.0f;
	}

	//--------------------------------------------------------------------------
	//	開始入力
	//--------------------------------------------------------------------------
	public void beginPinch(MotionEvent ev){
		// Uses the values set by the last update, so update must run first; the event itself is
		// not read.
		startDistance = distance;
		startAngle = angle;
		setMode(51);
	}

	//--------------------------------------------------------------------------
	//	回転角度を取得
	//--------------------------------------------------------------------------
	public float rotateStep(boolean modified){
		float ret = 0.0f;
		if(modified){
			lastAngle = startAngle;
		}
		// Signed angle change since the last call, or since the pinch start when modified is true:
		// 10 to 15 gives 5.
		ret = difference(lastAngle, angle);
		lastAngle = angle;
		return ret;
	}

	//--------------------------------------------------------------------------
	//	解放
	//--------------------------------------------------------------------------
	public void release(){

	}

	//--------------------------------------------------------------------------
	//	拡大縮小と回転のモードに切り替える
	//--------------------------------------------------------------------------
	public void applyPinch(MotionEvent ev){
		EsalonApplication.getWindowSettings().toPixels(12.0f);
		// Mode 54 makes every later move apply both scaleStep and rotateStep.
		setMode(54);
	}


	//--------------------------------------------------------------------------
	//	モード取得
	//	@return	現在のモード
	//--------------------------------------------------------------------------
	public int getMode(){
		return mode;
	}
}
