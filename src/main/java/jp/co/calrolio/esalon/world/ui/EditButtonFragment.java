/*
 * Turns taps on the edit panel's buttons and drags on its two seek bars into calls on the target
 * compositor that move, rotate, flip, zoom or stretch it, then asks the hosting E10_Edit activity
 * to refresh. The target is set from outside with setTarget, read while binding, and dropped with
 * clearTarget when the fragment is destroyed. Button taps that change zoom or stretch copy the
 * compositor's progress back into the matching seek bar. Seek bar changes write progress into the
 * compositor only when they come from the user, so the two never feed each other.
 */
package jp.co.calrolio.esalon.world.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import jp.co.calrolio.esalon.world.R;
import jp.co.calrolio.esalon.world.app.EsalonApplication;

/**
 * Button and seek bar panel for nudging the target compositor. setTarget must be called before
 * onActivityCreated runs, because binding reads the target's progress values.
 */
public class EditButtonFragment extends BaseEditFragment
			implements OnClickListener, OnSeekBarChangeListener{
	
//==============================================================================
// フィールド変数
//==============================================================================
	private MannequinCompositor target = null;				///< マネキンコンポーザ
	/**
	 * Pixel distance used by each move tap: 1.5 is converted by the window settings and then
	 * rounded, so a conversion of 2.25 gives 2 and one of 3.75 gives 4. The value is computed
	 * once, when the fragment instance is created.
	 */
	private int moveStep = Math.round(EsalonApplication.getWindowSettings().toPixels(1.5f));				///< ボタン1回で画像が動く量
	
//==============================================================================
// private内部メソッド
//==============================================================================
	private void bindButtons(){
		// Each control is looked up in the activity rather than in the fragment's own view, so the
		// layout must already be attached. All eleven buttons route to this fragment's onClick,
		// which tells them apart by id.
		View view;
		
		// ボタンのリンク
		view = getActivity().findViewById(R.id.oai_esalon_e12_move_up);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_move_down);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_move_left);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_move_right);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_turn_left);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_turn_right);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_vertical);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_horizontal);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_scale_size_up);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_scale_size_down);
		view.setOnClickListener(this);
		view = getActivity().findViewById(R.id.oai_esalon_e12_reverse);
		view.setOnClickListener(this);
		// The listener is set before the initial progress, so this setProgress does call
		// onProgressChanged, but with fromUser false, which leaves the compositor untouched.
		SeekBar seek = (SeekBar)getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_seek);
		seek.setOnSeekBarChangeListener(this);
		seek.setProgress(target.getStretchProgress());
		seek = (SeekBar)getActivity().findViewById(R.id.oai_esalon_e12_scale_size_seek);
		seek.setOnSeekBarChangeListener(this);
		seek.setProgress(target.getZoomProgress());
	}
	
	/**
	 * Copies the compositor's stretch progress into the aspect seek bar after a button changed it.
	 * The change event this raises is not from the user, so onProgressChanged ignores it.
	 */
	private void syncAspectSeek(){
		int value = target.getStretchProgress();
		SeekBar seek = ((SeekBar)getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_seek));
		seek.setProgress(value);
	}
	
	/**
	 * Same as syncAspectSeek, but for the zoom progress and the size seek bar.
	 */
	private void syncSizeSeek(){
		int value = target.getZoomProgress();
		SeekBar seek = ((SeekBar)getActivity().findViewById(R.id.oai_esalon_e12_scale_size_seek));
		seek.setProgress(value);
	}
	
//==============================================================================
// 公開メソッド
//==============================================================================
	
	//--------------------------------------------------------------------------
	//	ライフサイクルメソッド
	//--------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The view is inflated without attaching (false), because the fragment framework adds the
		// returned view to the container itself.
		View ret;
		
		// フラグメントのViewを作成
		ret = inflater.inflate(R.layout.oai_esalon_e12_edit_button, container, false);
		return ret;
	}
	
	//--------------------------------------------------------------------------
	//	設定
	//	制御対象のマネキンコンポーザを指定する
	//--------------------------------------------------------------------------
	public boolean setTarget(MannequinCompositor target){
		// This only stores the reference and nothing is rebound. A target set after
		// onActivityCreated leaves the seek bars showing the old progress until refreshSeekBars or
		// a sync runs. It always returns true.
		this.target = target;
		return true;
	}
	
	//--------------------------------------------------------------------------
	//	ライフサイクルメソッド
	//--------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		// Controls are bound here, once the activity's views exist, rather than in onCreateView.
		super.onActivityCreated(savedInstanceState);
		
		// ボタンのリンク
		bindButtons();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Each button is cast to P51_RepeatButton, so these ids must name that type in the layout.
		// A view that is not found is skipped by the null check, but a view of another type would
		// make the cast throw.
		P51_RepeatButton btn;
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_move_up);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_move_down);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_move_left);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_move_right);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_turn_left);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_turn_right);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_vertical);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_horizontal);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_scale_size_up);
		if(btn != null){
			btn.resumeRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_scale_size_down);
		if(btn != null){
			btn.resumeRepeat();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Pauses the same ten buttons that onResume resumes. The reverse button is not in either list.
		P51_RepeatButton btn;
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_move_up);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_move_down);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_move_left);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_move_right);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_turn_left);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_turn_right);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_vertical);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_horizontal);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_scale_size_up);
		if(btn != null){
			btn.pauseRepeat();
		}
		btn = (P51_RepeatButton)getActivity().findViewById(R.id.oai_esalon_e12_scale_size_down);
		if(btn != null){
			btn.pauseRepeat();
		}
	}
	
	//--------------------------------------------------------------------------
	//	ライフサイクルメソッド
	//--------------------------------------------------------------------------
	@Override
	public void onDestroy(){
		// Drops the compositor reference once the framework's own teardown has run.
		super.onDestroy();
		clearTarget();
	}
	
	//--------------------------------------------------------------------------
	//	ボタンが押された
	//	@param v	押されたViewのインスタンス
	//--------------------------------------------------------------------------
	@Override
	public void onClick(View v){
		// Signs pick the direction: up and left move by -moveStep, down and right by +moveStep,
		// with true meaning the horizontal axis and false the vertical. Turns rotate by -1 or +1,
		// size taps zoom by -0.02 or +0.02, and both aspect taps pass +0.02, to the horizontal or
		// the vertical stretch. Only zoom and stretch taps resync a seek bar; moves, turns and the
		// flip have no bar.
		switch(v.getId()){
		case R.id.oai_esalon_e12_turn_left:
			target.rotateBy(-1.0f);
			break;
		case R.id.oai_esalon_e12_move_up:
			target.moveWithinLimit(-moveStep, false);
			break;
		case R.id.oai_esalon_e12_move_down:
			target.moveWithinLimit(moveStep, false);
			break;
		case R.id.oai_esalon_e12_move_left:
			target.moveWithinLimit(-moveStep, true);
			break;
		case R.id.oai_esalon_e12_move_right:
			target.moveWithinLimit(moveStep, true);
			break;
		case R.id.oai_esalon_e12_turn_right:
			target.rotateBy(1.0f);
			break;
		case R.id.oai_esalon_e12_reverse:
			// 左右反転
			target.toggleFlip();
			break;
		case R.id.oai_esalon_e12_scale_size_up:
			target.zoomBy(0.02f);
			syncSizeSeek();
			break;
		case R.id.oai_esalon_e12_scale_size_down:
			target.zoomBy(-0.02f);
			syncSizeSeek();
			break;
		case R.id.oai_esalon_e12_scale_aspect_horizontal:
			target.adjustStretchHorizontal(0.02f);
			syncAspectSeek();
			break;
		case R.id.oai_esalon_e12_scale_aspect_vertical:
			target.adjustStretchVertical(0.02f);
			syncAspectSeek();
			break;
		default:
			// Unknown ids return here, so refresh runs only after a handled button has changed the
			// compositor.
			return;
		}
		((E10_Edit)getActivity()).refresh();
	}
	
	//--------------------------------------------------------------------------
	//	シークバー変化イベント
	//	@param seekBar	変化したSeekBarのインスタンス
	//	@param progress	変化後のプログレス値
	//	@param fromUser	ユーザ操作が起源の場合はtrueを返す
	//	(プログラムで値を変更したときはfalseが返る)
	//--------------------------------------------------------------------------
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		// Only user drags write to the compositor. The setProgress calls in bindButtons,
		// syncAspectSeek, syncSizeSeek and refreshSeekBars report fromUser false, so they never
		// set the same value back or refresh twice.
		if(fromUser){
			switch(seekBar.getId()){
			case R.id.oai_esalon_e12_scale_aspect_seek:
				// The raw bar progress is passed on unscaled. The compositor's progress getters
				// fill the same bars, so both directions use one progress scale.
				target.setStretchProgress(progress);
				((E10_Edit)getActivity()).refresh();
				break;
			case R.id.oai_esalon_e12_scale_size_seek:
				target.setZoomProgress(progress);
				((E10_Edit)getActivity()).refresh();
				break;
			default:
				break;
			}
		}
	}
	
	//--------------------------------------------------------------------------
	//	シークバー変化イベント（未使用だがOnSeekBarChangeListenerのメソッドなので必要）
	//--------------------------------------------------------------------------
	@Override
	public void onStartTrackingTouch(SeekBar seekBar){
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar){
	}
	
	//--------------------------------------------------------------------------
	//	リンク解除
	//--------------------------------------------------------------------------
	public void clearTarget(){
		// Only nulls the reference; the click and seek listeners stay registered on the views.
		target = null;
	}

	//--------------------------------------------------------------------------
	//	シークバーの表示更新処理
	//--------------------------------------------------------------------------
	public void refreshSeekBars(){
		((SeekBar)getActivity().findViewById(R.id.oai_esalon_e12_scale_aspect_seek)).setProgress(target.getStretchProgress());
		((SeekBar)getActivity().findViewById(R.id.oai_esalon_e12_scale_size_seek)).setProgress(target.getZoomProgress());
	}
}
