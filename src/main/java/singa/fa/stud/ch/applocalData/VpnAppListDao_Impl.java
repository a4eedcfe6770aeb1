/*
 * Implements VpnAppListDao on the Room database with bound SQLite statements: a reusable insert
 * adapter, one shared DELETE statement, and a query for package names. Each write opens its own
 * transaction, which nests inside a caller's runInTransaction.
 */
package singa.fa.stud.ch.applocalData;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VpnAppListDao_Impl implements VpnAppListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfVpnAppItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VpnAppListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVpnAppItem = new EntityInsertionAdapter<VpnAppItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an intId of 0 into NULL, so SQLite assigns the key. INSERT OR ABORT
        // stops the statement on a conflict such as a duplicate non-zero intId.
        return "INSERT OR ABORT INTO `tb_app_add`(`intId`,`appname`,`packagename`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VpnAppItem value) {
        stmt.bindLong(1, value.intId);
        // Null fields are bound as SQL NULL, because bindString does not accept null.
        if (value.appname == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appname);
        }
        if (value.packagename == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packagename);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_app_add";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<VpnAppItem> items) {
    __db.beginTransaction();
    try {
      // All items go in one transaction, so a row that fails rolls back the rows before it. An
      // empty list inserts nothing.
      __insertionAdapterOfVpnAppItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The DELETE statement is borrowed from the shared holder and handed back in finally, even if
    // it throws, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<String> getPackageNames() {
    final String _sql = "SELECT packagename FROM tb_app_add";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Rows come back in whatever order SQLite returns them, since there is no ORDER BY. A NULL
      // packagename appears as null in the list.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally returns the query to its pool
      // even when reading fails.
      _cursor.close();
      _statement.release();
    }
  }
}
