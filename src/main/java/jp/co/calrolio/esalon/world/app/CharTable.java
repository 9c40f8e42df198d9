package jp.co.calrolio.esalon.world.app;

/**
 * アプリケーションの固定文字列を組み立てる文字表です。
 * Each entry is a lowercase ASCII letter or digit, none twice in one table, so every string that
 * initStrings builds from them is opaque but still valid in a URL path.
 */
class CharTable {
	/**
	 * These tables must keep that rule when edited: lowercase ASCII letters or digits only, and no
	 * entry repeated within one table.
	 */
	static final byte[] tableA = {
		'n', 'z', 'd', 'x', 'f', '4', '5', 'v', 'y', '7', 'q', '6', 'i', 'b'
	};
	static final byte[] tableB = {
		'k', '7', 'l', '2', 'r', 'p', 'm', '1', '5', 'g', '9', '8', 'o', 'c', 'u', 'b', 'q', 'w', '3', 'n', 'f', 'x', '6', 'z'
	};
	static final byte[] tableC = {
		'8', 'j', 't', 'a'
	};
	static final byte[] tableD = {
		'r', 'f', 'g', 'c', 'm', '4', 'b', '3', 't', 'q', 'u', 'd', '6', 'v', 'e', '7', '0', '2', 'l', '9', 'x', 'a', 'k', 'j', '1', 'h', 's', '8'
	};
}
