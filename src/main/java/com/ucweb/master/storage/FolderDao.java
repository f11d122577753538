/*
 * Keeps folder paths, each with an integer pos, in the sd table of folder.db. getInstance creates
 * a single FolderDao on demand. A static observer closes its database and drops the instance when
 * state 6 arrives, so the next getInstance builds a new one with a new helper. saveFolder also
 * removes saved subfolders of a newly added folder.
 */
package com.ucweb.master.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ucweb.base.app.App;
import com.ucweb.base.app.StateObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹管理器
 * 
 */
public final class FolderDao {
	private FolderDao() {
	}

	// 数据库帮助类实例
	FolderDbHelper dbHelper = new FolderDbHelper(this);

	private static final StateObserver stateObserver = new StateObserver() {
		@Override
		public final void onStateChanged(int newState) {
			switch (newState) {
			case 6:
				if (instance != null) {
					// 关闭数据库并释放实例引用
					instance.dbHelper.close();
					// Clearing the reference makes the next getInstance create a fresh FolderDao
					// instead of reusing the closed helper.
					instance = null;
				}
				break;
			}
		}
	};

	static FolderDao instance = null;

	public static FolderDao getInstance() {
		if (instance == null) {
			instance = new FolderDao();
		}
		return instance;
	}

    static {
        // Registration happens once, when the class is first initialized, so the observer stays
        // registered across instances.
        App.instance.getEventDispatcher().addObserver(stateObserver);
    }
	
	// 文件夹是否已保存在数据库中
	public final boolean hasFolder(String folderName) {
		boolean success = false;
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		Cursor cursor = null;
		int result = -1;
		try {
			cursor = database.rawQuery("select count(*) from sd where folder=?", new String[] { folderName });
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Only a count of exactly one counts as saved. A path stored twice yields 2 and returns
		// false, and a failed query leaves -1 and also returns false.
		success = result == 1 ? true : false;

		return success;
	}

	public final List<String> getAllFolders() {
		return getFolders(-1);
	}

	public final List<String> getFolders(int op) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		Cursor cursor = null;
		try {
			String sql;
			String[] selectionArgs;
			// -1 means no filter. Any other value selects rows whose pos equals op, passed as
			// text; for example, op 3 binds "3".
			if (op == -1) {
				sql = "select * from sd";
				selectionArgs = null;
			}
			else {
				sql = "select * from sd where pos=?";
				selectionArgs = new String[] { "" + op };
			}
			cursor = database.rawQuery(sql, selectionArgs);
			while (cursor != null && cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public final void saveFolder(String folder, int op) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		Cursor cursor = null;

		try {
			// 查询待添加的文件夹是否已保存
			cursor = database.rawQuery("select * from sd where folder=?",
					new String[] { folder });
			// 未保存时先删除以其路径开头的记录（如要添加/mnt/sdcard/tencent，则删除/mnt/sdcard/tencent/QQ），再添加
			if (cursor == null || !cursor.moveToNext()) {
				// The trailing slash keeps sibling paths such as /mnt/sdcard/tencent2 from being
				// deleted.
				database.execSQL("delete from sd where folder LIKE ?",
						new Object[] { folder + "/%" });
				database.execSQL("insert into sd (folder, pos) values(?,?)",
						new Object[] { folder, op });
			}
			cursor.close();
		} catch (SQLException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public final void deleteFolder(String folderPath) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.execSQL("delete from sd where folder = ?",
					new String[] { folderPath });
		} catch (SQLException e) {
		}
	}
}
