package jp.co.calrolio.esalon.world.composite;

/**
 * 合成情報 (composite_info テーブルの1行)
 */
public class CompositeInfo {
	/** 合成画像ID (C…) */
	public String compositeId;
	/** 合成のターゲット画像ID (T…) */
	public String targetId;
	/** 髪画像ID */
	public String hairId;
	/** 水平移動量 */
	public int moveH;
	/** 垂直移動量 */
	public int moveV;
	/** 拡大率 */
	public float scaleSize;
	/** 水平方向の倍率 */
	public float scaleH;
	/** 垂直方向の倍率 */
	public float scaleV;
	/** 回転角度 */
	public float angle;
	/** 反転 */
	public boolean reverse;
	/** 色変換あり (color 列が NULL でない) */
	public boolean hasColor;
	/** 色 (0xRRGGBB) */
	public int color;
	/** 明るさ */
	public int brightness;
}
