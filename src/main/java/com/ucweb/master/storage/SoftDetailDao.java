/*
 * Looks up rows in the softdetail table whose apkname contains the given text and turns them into
 * ConfigItem objects.
 */
package com.ucweb.master.storage;

import android.database.Cursor;

import com.ucweb.master.model.ConfigItem;

import java.util.ArrayList;

/**
 * 软件详情数据库访问类
 * 
 */
public final class SoftDetailDao {

	/**
	 * 按照软件的apkName来查询其详情
	 * 
	 * @param apkName
	 *            apk名称
	 * @return 软件的所有详细信息
	 */
	public static ArrayList<ConfigItem> searchByApkName(String apkName) {
		SoftDetailDbHelper dbHelper = SoftDetailDbHelper.getInstance();

		ArrayList<ConfigItem> softDetail = new ArrayList<ConfigItem>();
		Cursor cursor = null;

		try {
			// The value is wrapped in % for a substring match, so an empty apkName matches all
			// rows and a null one searches for the text null.
			cursor = dbHelper
					.getWritableDatabase()
					.rawQuery(
							"select * from softdetail where apkname like ?",
							new String[] { "%" + apkName + "%" });
			while (cursor != null && cursor.moveToNext()) {
				ConfigItem detail = new ConfigItem();
				// Column 0 is skipped; columns 1 to 4 fill extra, value, key and description.
				detail.setExtra(cursor.getString(1));
				detail.setValue(cursor.getString(2));
				detail.setKey(cursor.getString(3));
				detail.setDescription(cursor.getString(4));
				softDetail.add(detail);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return softDetail;
	}

}
