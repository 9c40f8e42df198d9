/*
 * Records where a one-finger drag started, where it is now, and where the compositor was when it
 * began, and from these gives the compositor's new position. EditGestureFragment calls reset,
 * setOrigin and setStart at touch down, then setEnd and getCenterX and getCenterY on each move.
 */
package jp.co.calrolio.esalon.world.ui;

//***************************************************************************
//* クラス名		MoveTracker
//*
//* 機能			マネキンコンポーザを移動させるためのタッチ操作を追跡する
//***************************************************************************
class MoveTracker{

	private int originX, originY;									///< 移動開始時の対象の座標
	private int startX, startY;										///< 移動開始時のタッチ座標
	private int endX, endY;											///< 今のタッチ座標

	final EditGestureFragment owner;

	//==============================================================================
	//	コンストラクタ
	//	@param owner	操作対象のフラグメント
	//==============================================================================
	public MoveTracker(EditGestureFragment owner){
		// メンバ変数を初期化
		this.owner = owner;
		reset();
	}

	//==============================================================================
	//	リセット
	//==============================================================================
	public void reset(){
		// reset only delegates to clear.
		clear();
	}

	//==============================================================================
	//	原点設定
	//	@return	処理が終了するとtrueを返す
	//==============================================================================
	public boolean setOrigin(int baseX, int baseY){
		// Always returns true, as setStart and setEnd also do.
		originX = baseX;
		originY = baseY;
		return true;
	}

	//==============================================================================
	//	解放
	//==============================================================================
	public void release(){

	}

	//==============================================================================
	//	開始入力
	//	@return	処理が終了するとtrueを返す
	//==============================================================================
	public boolean setStart(int startX, int startY){
		this.startX = startX;
		this.startY = startY;
		return true;
	}
	//==============================================================================
	//	初期化
	//==============================================================================
	public void clear(){
		originX = 0;
		originY = 0;
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
	}

	//==============================================================================
	//	終了入力
	//	@return	処理が終了するとtrueを返す
	//==============================================================================
	public boolean setEnd(int endX, int endY){
		this.endX = endX;
		this.endY = endY;
		return true;
	}

	//==============================================================================
	//	中心座標を取得
	//	@return	移動量の半分を原点に加えたX座標
	//==============================================================================
	public int getCenterX(){
		// Adds half the finger's travel to the origin, so the image moves half as far as the
		// finger. Example: origin 100, start 50 and end 90 give 100 + 20 = 120. The float is
		// truncated toward zero, so origin 100 with a drag of -3 gives 98.5 and then 98.
		return (int)(originX + (endX - startX)*0.5f);
	}

	//==============================================================================
	//	中心座標を取得
	//	@return	移動量の半分を原点に加えたY座標
	//==============================================================================
	public int getCenterY(){
		// Same rule on the Y axis: origin 40, start 300 and end 260 give 40 - 20 = 20.
		return (int)(originY + (endY - startY)*0.5f);
	}
}
