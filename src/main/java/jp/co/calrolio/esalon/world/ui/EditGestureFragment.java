/*
 * Turns touches on the edit gesture view into changes of the target compositor: one finger drags
 * it, and two fingers zoom and rotate it. bind must run before any touch, because it sets the
 * compositor and creates the MoveTracker and PinchTracker that onTouch uses without null checks.
 * release, called from onDestroy, drops all three. The fragment keeps its own mode (10 idle, 11
 * move, 12 pinch) to decide which tracker a move event feeds. It asks the E10_Edit activity to
 * refresh only when a move event changed the compositor.
 */
package jp.co.calrolio.esalon.world.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class EditGestureFragment extends BaseEditFragment
			implements OnTouchListener{

//==============================================================================
// フィールド変数
//==============================================================================
	private int mode = 10;		///< 現在のモード(10:待機 11:移動 12:ピンチ)
	private MoveTracker moveTracker = null;
	private PinchTracker pinchTracker = null;
	private MannequinCompositor transformTarget = null;

//==============================================================================
// private内部メソッド
//==============================================================================
	//==============================================================================
	//モードの設定
	//	@param mode 設定するモード
	//==============================================================================
	private void setMode(int mode){
		this.mode = mode;
	}

	//==============================================================================
	//ドラッグ開始時に位置を記録
	//==============================================================================
	private void beginMove(MotionEvent ev){
		// Captures the compositor's offset and the finger position at touch down. Later moves are
		// measured from these two, so the image shifts from where it was rather than snapping to
		// the finger.
		moveTracker.reset();
		moveTracker.setOrigin(transformTarget.getOffsetX(), transformTarget.getOffsetY());
		moveTracker.setStart((int)ev.getX(), (int)ev.getY());
	}
	private void updateMove(MotionEvent ev){
		moveTracker.setEnd((int)ev.getX(), (int)ev.getY());
		// moveTo receives an absolute position (origin plus half the drag), not a delta. true
		// selects the X axis and false the Y axis.
		transformTarget.moveTo(moveTracker.getCenterX(), true);
		transformTarget.moveTo(moveTracker.getCenterY(), false);
	}

	//==============================================================================
	//ピンチイン・ピンチアウトによる拡大縮小、回転処理
	//	ピンチのモード 50:開始前 51:ピンチ中 52:拡大縮小 53:回転 54:拡大縮小と回転
	//==============================================================================
	private boolean handlePinch(MotionEvent ev){
		// Returns true whenever update read two pointers, whatever else happens, and false
		// otherwise, so the caller enters pinch mode or refreshes only with two fingers down. On a
		// move, a tracker still in mode 50 takes the current distance and angle as its start. Mode
		// 51 is switched to 54, and the modified flag makes that first scaleStep and rotateStep
		// measure from the pinch start rather than from a previous step.
		boolean modified = false;
		if(pinchTracker.update(ev)){
			switch (ev.getActionMasked()){
			case MotionEvent.ACTION_MOVE:
				switch(pinchTracker.getMode()){
				case 50:
					pinchTracker.beginPinch(ev);
					modified = true;
					break;
				case 51:
					pinchTracker.applyPinch(ev);
					modified = true;
					break;
				case 52:
				case 53:
				case 54:
					break;
				default:
					modified = true;
					break;
				}
				// Example in mode 54: a start distance of 200 and a move to 220 gives scaleStep
				// 0.02 for zoomBy, and a start angle of 10 and a move to 15 gives rotateStep 5 for
				// rotateBy.
				switch(pinchTracker.getMode()){
				case 52:{
					float value = pinchTracker.scaleStep(modified);
					transformTarget.zoomBy(value);
					break;}
				case 53:{
					float value = pinchTracker.rotateStep(modified);
					transformTarget.rotateBy(value);
					break;}
				case 54:{
					float sa = pinchTracker.scaleStep(modified);
					transformTarget.zoomBy(sa);
					float ra = pinchTracker.rotateStep(modified);
					transformTarget.rotateBy(ra);
					break;}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger going down fixes the start distance and angle that update has
				// just read.
				pinchTracker.beginPinch(ev);
				break;
			}
			modified = true;
		}
		return modified;
	}

	//==============================================================================
	//	モードの取得
	//==============================================================================
	private int getMode(){
		return mode;
	}

//==============================================================================
// 公開メソッド
//==============================================================================

	//--------------------------------------------------------------------------
	//	ライフサイクルメソッド
	//--------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// フラグメントのViewを作成
		View ret = inflater.inflate(R.layout.oai_esalon_e11_edit_gesture, container, false);
		return ret;
	}

	//--------------------------------------------------------------------------
	//	バインド
	//	マネキンコンポーザの変更メソッドを呼ぶ処理を登録する
	//--------------------------------------------------------------------------
	public boolean bind(MannequinCompositor compositor){
		// Trackers are created only on the first bind and reused after that. If creation throws,
		// the error is logged and false is returned before the reset, with transformTarget already
		// set.
		boolean ret = false;
		transformTarget = compositor;
		try{
			// 操作追跡クラス初期化
			if(moveTracker == null){
				moveTracker = new MoveTracker(this);
			}
			if(pinchTracker == null){
				pinchTracker = new PinchTracker(this);
			}
			ret = true;
		}
		catch(Exception e){
			ErrorReporter.logException(getActivity(), e);
			return ret;
		}
		catch(OutOfMemoryError e){
			ErrorReporter.logException(getActivity(), e);
			return ret;
		}
		// Puts the mode and both trackers back to idle, so a new target does not inherit a
		// half-finished gesture.
		mode = 10;
		moveTracker.reset();
		pinchTracker.reset();
		return ret;
	}
	//--------------------------------------------------------------------------
	//	ライフサイクルメソッド
	//--------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The touch view is looked up in the activity, so the fragment's layout must be attached
		// by now.
		View touch = getActivity().findViewById(R.id.oai_esalon_e1x_edit_gesture_view);
		touch.setOnTouchListener(this);
	}
	//--------------------------------------------------------------------------
	//	ライフサイクルメソッド
	//--------------------------------------------------------------------------
	@Override
	public void onDestroy(){
		super.onDestroy();
		release();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev){
		boolean modified = false;
		switch (ev.getActionMasked()){
		// A first finger starts a drag and clears any pinch state left over from an earlier
		// gesture.
		case MotionEvent.ACTION_DOWN:
			setMode(11);
			beginMove(ev);
			pinchTracker.reset();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Pinch mode is entered only if two pointers were read. A POINTER_DOWN never triggers
			// a refresh itself.
			if(handlePinch(ev)){
				setMode(12);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch(getMode()){
			case 11:
				updateMove(ev);
				modified = true;
				break;
			case 12:
				if(handlePinch(ev)){
					modified = true;
				}
				break;
			}
			break;
		// Lifting any finger returns to idle, so after a pinch the remaining finger does not drag
		// until the next ACTION_DOWN.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			setMode(10);
			pinchTracker.reset();
			break;
		}
		if(modified){
			((E10_Edit)getActivity()).refresh();
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture,
		// including the pointer events.
		return true;
	}

	//--------------------------------------------------------------------------
	//	解放
	//--------------------------------------------------------------------------
	public void release(){
		mode = 10;
		// 操作追跡クラス解放
		if(moveTracker != null){
			moveTracker.release();
			moveTracker = null;
		}
		if(pinchTracker != null){
			pinchTracker.release();
			pinchTracker = null;
		}
		transformTarget = null;
	}
}
