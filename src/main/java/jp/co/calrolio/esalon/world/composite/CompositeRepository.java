/*
 * Stores hair composite images on disk and their adjustment settings in the composite_info SQLite
 * table, keeping the two in step. open must run first to create the database helper; each private
 * query method then opens a database, runs one statement and closes it in finally, and close only
 * drops the helper. saveImage writes a new composite JPEG and its copy, moves the work hair file
 * prepared by exportComposite into place and inserts a default row, undoing these steps on
 * failure; saveEntry later rewrites the image and updates that row. Most failures are logged
 * through ErrorReporter and turned into false or null instead of being thrown.
 */
package jp.co.calrolio.esalon.world.composite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.calrolio.esalon.world.app.ErrorReporter;

public class CompositeRepository {
	
	/** データーベースヘルパー */
	CompositeDbHelper dbHelper = null;
	
	/**
	 * 合成情報からContentValuesを生成する
	 * @param info 合成情報
	 * @param isDefaultValues キー項目(登録日時・各ID)が必要な場合はtrue、不要な場合はfalse
	 * @return ContentValues
	 */
	private ContentValues toValues(CompositeInfo info, boolean isDefaultValues) {
		ContentValues cv = new ContentValues();
    	// With isDefaultValues true the timestamp and the three ID columns are added for an
    	// insert; updateRow passes false, so an update leaves regist and the IDs as first
    	// inserted.
    	if(isDefaultValues) {
    		cv.put("regist", System.currentTimeMillis());
    		cv.put("composite_id", info.compositeId);
    		cv.put("target_id", info.targetId);
    		cv.put("hair_id", info.hairId);
    	}
    	
    	cv.put("move_h", info.moveH);
    	cv.put("move_v", info.moveV);
    	cv.put("scalesize", info.scaleSize);
    	cv.put("scale_h", info.scaleH);
    	cv.put("scale_v", info.scaleV);
    	cv.put("angle", info.angle);
    	// Stored as 1 or 0, and queryById reads any nonzero value back as true.
    	if(info.reverse)
    		cv.put("reverse", 1);
    	else
    		cv.put("reverse", 0);
       	// When hasColor is false the column is set to SQL NULL rather than 0, and queryById uses
       	// that NULL to restore hasColor; for example hasColor false with color 5 is stored as NULL
       	// and read back as color 0.
       	if(info.hasColor) {
       		cv.put("color", info.color);
    	} else {
    		cv.putNull("color");
    	}
       	cv.put("brightness", info.brightness);
       	
       	return cv;
	}
	
	/** 合成情報テーブルに初期値を持つ行を追加する */
	private boolean insertDefault(String compositeId, String targetId, String hairId) {
		boolean result = false;
		try {
			CompositeInfo info = new CompositeInfo();
			info.compositeId = compositeId;
			info.targetId = targetId;
			info.hairId = hairId;
	    	// An identity transform: no offset, scale factors of 1.0 and a zero angle.
	    	info.moveH = 0;
	    	info.moveV = 0;
	    	info.scaleSize = 1.0f;	// 拡大率
	    	info.scaleH = 1.0f;
	    	info.scaleV = 1.0f;
	    	info.angle = 0.0f;
	    	info.reverse = false;	// 反転なし
	    	info.hasColor = false;	// 色変換なし
	    	info.color = 0;
	    	info.brightness = 50;	// デフォルトの明るさは50

			// insertRow adds the current time as regist and the three IDs, so the new row sorts
			// first in queryIds.
			result = insertRow(info);
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		}
		return result;
	}
	
	/**
	 * 合成情報を記録する
	 *
	 * @param info 合成情報
	 * @return 記録に成功した場合はtrue
	 */
	private boolean insertRow(CompositeInfo info) {
        boolean result = false;
        SQLiteDatabase db = null;
		try {
	    	ContentValues cv = toValues(info, true);

			db = dbHelper.getWritableDatabase();
	        // SQLiteDatabase.insert returns -1 on failure and the new row ID otherwise, so any
	        // other value counts as success.
	        if(db.insert("composite_info", null, cv) != -1)
	        	result = true;
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		} finally {
	    	// Closed after each call, so no connection stays open between repository methods.
	    	if(db != null)
	    		db.close();
		}
		return result;
	}
	
	/**
	 * 合成画像記録を更新する
	 *
	 * @param info 合成画像の情報
	 * @return 記録に成功した場合はtrue
	 */
	private boolean updateRow(CompositeInfo info) {
		boolean result = false;
        SQLiteDatabase db = null;
		try {
	    	ContentValues cv = toValues(info, false);

			db = dbHelper.getWritableDatabase();
	        // Success needs exactly one matching row; an ID never inserted matches none and gives
	        // false. info.compositeId picks the row, since toValues(info, false) leaves the ID
	        // columns out of the values.
	        if(db.update("composite_info", cv, "composite_id=?", new String[] {String.valueOf(info.compositeId)}) == 1)
	        	result = true;
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		} finally {
	    	if(db != null)
	    		db.close();
		}
		return result;
	}
	
	/**
	 * 合成情報のID一覧を取得する
	 * @return 合成情報IDのリスト
	 */
	private ArrayList<String> queryIds() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> al = null;
		try {
	        db = dbHelper.getReadableDatabase();
	        // Newest registration first.
	        cursor = db.query("composite_info", new String[] {"composite_id"}, 
	                null, null, null, null, "regist DESC");
	        // An empty table gives an empty list, not null, so null from this method means the
	        // query failed.
	        if(cursor.getCount() == 0)
	        	al = new ArrayList<String>(1);
	        else {
	        	al = new ArrayList<String>(cursor.getCount());
	        	cursor.moveToFirst();
	        	do {
	        		String compositeId = cursor.getString(0);
	        		al.add(compositeId);
	        	} while(cursor.moveToNext());
	        }
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
			if(al != null) {
				al.clear();
				al = null;
			}
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			if(al != null) {
				al.clear();
				al = null;
			}
		} finally {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
		}
	    return al;
    }
	
	/**
	 * 画像IDを指定して合成情報を削除する
	 * @param compositeId 画像ID
	 * @return 削除成功の場合はtrue
	 */
	private boolean deleteRow(String compositeId) {
        boolean result = false;
        SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
	        // True only when exactly one row was removed; an unknown ID deletes nothing and
	        // returns false.
	        if(db.delete("composite_info", "composite_id=?", new String[] {String.valueOf(compositeId)}) == 1)
	    		result = true;
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		} finally {
	    	if(db != null)
	    		db.close();
		}
		return result;
	}
	
	/** 取得する列の名前 */
	private static final String COLUMNS[] = {
		"composite_id", "target_id", "hair_id", 
		"move_h", "move_v", 
		"scalesize", "scale_h", "scale_v",
		"angle", 
		"reverse", 
		"color",
		"brightness"
	};
	
	private CompositeInfo queryById(String compositeId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		CompositeInfo ret = null;
		try {
			db = dbHelper.getReadableDatabase();
			// The column indexes read below follow the order of COLUMNS: 0 to 2 are the IDs, 3 and
			// 4 the moves, 5 to 7 the scales, 8 the angle, 9 reverse, 10 color and 11 brightness.
			cursor = db.query("composite_info", COLUMNS, "composite_id=?", new String[] {String.valueOf(compositeId)}, null, null, null);
			int cnt = cursor.getCount();
			// Any count other than one, including no row, leaves ret null.
			if(cnt == 1) {
				ret = new CompositeInfo();

				cursor.moveToFirst();
				ret.compositeId = cursor.getString(0);
				ret.targetId = cursor.getString(1);
				ret.hairId = cursor.getString(2);

				ret.moveH = cursor.getInt(3);
				ret.moveV = cursor.getInt(4);

				ret.scaleSize = cursor.getFloat(5);
				ret.scaleH = cursor.getFloat(6);
				ret.scaleV = cursor.getFloat(7);

				ret.angle = cursor.getFloat(8);

				if(cursor.getInt(9) == 0) {
					ret.reverse = false;
				} else {
					ret.reverse = true;
				}
				
				if(cursor.isNull(10)) {
					ret.hasColor = false;
					ret.color = 0;
				} else {
					ret.hasColor = true;
					ret.color = cursor.getInt(10);
				}

				ret.brightness = cursor.getInt(11);
			}
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
			// Drops a partly filled object so callers never receive half-read settings.
			if(ret != null)
				ret = null;
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			if(ret != null)
				ret = null;
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		return ret;
	}
	
	/**
	 * 指定された画像がある(cnt>0)場合はtrue
	 * @param targetId 画像ID
	 * @return 存在確認に成功していた場合はtrue, 失敗の場合はfalse
	 */
	private boolean countForTarget(String targetId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
    	boolean result = false;
		try {
			StringBuilder sb = new StringBuilder("select count(_id) from composite_info where ");
			sb.append("target_id=?");

	        db = dbHelper.getReadableDatabase();
	        cursor = db.rawQuery(sb.toString(), new String[] {String.valueOf(targetId)});
	        cursor.moveToFirst();
	        // A count query always yields one row, so moveToFirst succeeds even when nothing
	        // matches; a count of 0 gives false.
	        int cnt = cursor.getInt(0);
	        if(cnt >= 1)
	    		result = true;
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
			result = false;
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			result = false;
		} finally {
	    	if(cursor != null)
	    		cursor.close();
	    	if(db != null)
	    		db.close();
		}
		return result;
	}

	/**
	 * 画像ファイルを読み込む
	 * @param compositeId 画像IDを指定
	 */
	public Bitmap loadComposite(String compositeId) {
		// No catch here, so any exception from ImageFiles.loadBitmap reaches the caller; the same
		// holds for the two load methods below.
		return ImageFiles.loadBitmap(201, compositeId);
	}
	
	/**
	 * 合成後の画像ファイルを読み込む
	 * @param compositeId 画像IDを指定
	 */
	public Bitmap loadThumbnail(String compositeId) {
		return ImageFiles.loadBitmap(202, compositeId);
	}
	
	/**
	 * 合成に使用する髪画像ファイルを読み込む
	 * @param compositeId 画像IDを指定
	 */
	public Bitmap loadHairImage(String compositeId) {
		return ImageFiles.loadBitmap(203, compositeId);
	}
	
	/**
	 * 作業用の画像ファイル・テーブルレコードを一時保存する
	 * @param bitmap 画像ビットマップ
	 * @param targetId 画像IDを指定
	 * @param hairId 髪画像IDを指定
	 * @return 画像ID、失敗の場合はnull
	 */
	public String saveImage(Bitmap bitmap, String targetId, String hairId) {
		String compositeId = null;
		// Runs outside the try; a null name returns null before any file is written.
		compositeId = ImageFiles.newCompName();
		if(compositeId != null) {
			BufferedOutputStream bos = null;
	        String compositePath = null;
	        String workHairPath = null;
	        String hairPath = null;
	        boolean saved = false;
	        boolean failed = false;

			try {
		        compositePath = ImageFiles.fullPath(201, compositeId);
		        if (ImageFiles.ensureDir(compositePath, true)) {
					bos = new BufferedOutputStream(new FileOutputStream(compositePath));
					// Written as JPEG at quality 100.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.close();
					bos = null;
					
					// 合成画像のコピーを保存する
					if(ImageFiles.saveThumbnail(compositePath, ImageFiles.fullPath(202, compositeId))) {
						// 作業用の髪画像を合成用に移動する
						workHairPath = ImageFiles.fullPath(211, hairId);
						// The hair file moves from its work path, keyed by hairId, to a path keyed
						// by the new compositeId, where loadHairImage reads it.
						hairPath = ImageFiles.fullPath(203, compositeId);

						if(ImageFiles.renameFile(workHairPath, hairPath)) {
							// DBにデフォルトの合成情報を保持する
							if(insertDefault(compositeId, targetId, hairId) == true) {
								// 成功した場合にはreturnする
								saved = true;
								// The finally block still runs before the ID is returned and, with
								// saved true, deletes whatever remains at the work hair path.
								return compositeId;
							}
						}
					}
		        }
			} catch(Exception e) {
				ErrorReporter.logException(null, e);
				failed = true;
			} catch (OutOfMemoryError e) {
				ErrorReporter.logException(null, e);
				failed = true;
			} finally {
				if(bos != null)
					try {
						bos.close();
					} catch(Exception e) { }
				try {
					if(saved) {
						// 成功の場合は作業用の髪画像を削除する
						ImageFiles.deleteRecursive(ImageFiles.fullPath(211, hairId), true);
					} else {
						// 失敗の場合は髪画像を元に戻し、合成情報を削除する
						if (workHairPath != null && hairPath != null) {
							// Moves the hair file back so the work copy made by exportComposite
							// can be used again; both paths are set only once the rename step was
							// reached.
							ImageFiles.renameFile(hairPath, workHairPath);
						}
						
						// removeComposite deletes the written image directory and any inserted
						// row, so a half-finished entry is not left behind.
						if(compositeId != null)
							removeComposite(compositeId);
						failed = false;
					}
				} catch(Exception e) {
					ErrorReporter.logException(null, e);
				} catch (OutOfMemoryError e) {
					ErrorReporter.logException(null, e);
				}
			}

			// 例外後の後始末にも失敗した場合のみIDをそのまま返す
			if(!failed)
				compositeId = null;
		}
		return compositeId;
	}
	
	/**
	 * 処理中の画像ファイル・テーブルレコードを削除し、かつ合成のターゲット画像IDを返す
	 * @param compositeId 画像ID
	 * @return 合成のターゲット画像ID
	 */
	public String removeComposite(String compositeId) {
		try {
			// The image directory is removed first; the row is read afterwards so its targetId can
			// still be returned.
			String path = ImageFiles.resolveDir(201, compositeId);
			ImageFiles.deleteRecursive(path, true);
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		}
		
		CompositeInfo comp = getComposite(compositeId);
		String targetId = null;
		if(comp != null)
			targetId = comp.targetId;
		// Deleted only after getComposite, since reading after the delete would find no row and
		// return null.
		deleteRow(compositeId);
		return targetId;
	}
	
	/**
	 * IDを指定して、合成情報を取得する
	 * @param compositeId 合成情報のID
	 * @return 合成情報
	 */
	public CompositeInfo getComposite(String compositeId) {
		return queryById(compositeId);
	}
	
	public boolean open(Context context) {
		boolean ret = false;
		
		try {
			String name = ImageFiles.fullPath(200, null);
			dbHelper = new CompositeDbHelper(context, name);
			// True once the helper is constructed.
			ret = true;
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		}
		return ret;
	}
	
	/**
	 * info.compositeId, not the compositeId argument, picks the row updateRow changes, so both
	 * must name the same entry or the image and settings go to different entries.
	 */
	public boolean saveEntry(String compositeId, CompositeInfo info, Bitmap bitmap) {
		boolean result = false;
		
		BufferedOutputStream bos = null;
		String compositePath = null;
		try {
			// 生成した合成画像を保存する
			compositePath = ImageFiles.fullPath(201, compositeId);
			// The existing composite file is overwritten. Unlike saveImage, ensureDir is not
			// called first.
			bos = new BufferedOutputStream(new FileOutputStream(compositePath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();
			bos = null;
			
			// 合成画像のコピーを保存する
			String targetName = ImageFiles.fullPath(202, compositeId);
			if(!ImageFiles.saveThumbnail(compositePath, targetName))
				return result;		// テーブルを更新するわけにはいかない

			// Reached only when the copy was saved, so a failed copy never leaves settings that
			// describe an image without its copy.
			if(updateRow(info) == true) {
				// 成功時のみ、DBも更新
				result = true;
			}
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		} finally {
			if(bos != null)
				try {
					bos.close();
				} catch(Exception e) {
					ErrorReporter.logException(null, e);
				}
		}
		return result;
	}
	
	public boolean exportComposite(String hairId) {
		String wkpath = null;
		try {
			// Copies the file for hairId to the work hair path that saveImage later moves; if the
			// copy throws, whatever was written there is deleted so saveImage cannot pick it up.
			String exportPath = ImageFiles.fullPath(322, hairId);
			wkpath = ImageFiles.fullPath(211, hairId);
			ImageFiles.copyFile(exportPath, wkpath);
			return true;
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
			if(wkpath != null)
				ImageFiles.deleteRecursive(wkpath, true);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
			if(wkpath != null)
				ImageFiles.deleteRecursive(wkpath, true);
		}
		return false;
	}

	public void deleteCompositeFile(String hairId) {
		try {
			// Removes the work hair file that exportComposite made, for when no composite is saved
			// from it.
			String path = ImageFiles.fullPath(211, hairId);
			ImageFiles.deleteRecursive(path, true);
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		}
	}
	
	public void clearTemp() {
		try {
			String path = ImageFiles.resolveDir(211, null);
			// Clears the whole work directory rather than one hairId.
			ImageFiles.deleteRecursive(path, false);
		} catch(Exception e) {
			ErrorReporter.logException(null, e);
		} catch (OutOfMemoryError e) {
			ErrorReporter.logException(null, e);
		}
	}
	public ArrayList<String> listIds() {
		return queryIds();
	}
	public boolean hasTarget(String targetId) {
		// False both when no row has this target and when the count query fails.
		return countForTarget(targetId);
	}
	public void close() {
		// Only the reference is dropped; each query already closed its own database, and later
		// database calls return false or null until open runs again.
		dbHelper = null;
	}

	// 画像を取り出す
	public File exportFile(String compositeId) {
        File f = null;
        try {
			String path = ImageFiles.fullPath(201, compositeId);
	        // When no external name is available nothing is copied and null is returned.
	        String root = ImageFiles.newExternalCompName();
	        if(root != null) {
	        	String exportPath = ImageFiles.fullPath(400, root);
				ImageFiles.copyFile(path, exportPath);
				// f stays null if copyFile throws, so a non-null result means the copy returned
				// normally.
				f = new File(exportPath);
	        }
        } catch(Exception e) {
        	ErrorReporter.logException(null, e);
        } catch (OutOfMemoryError e) {
        	ErrorReporter.logException(null, e);
        }
        return f;
	}
}
