/*
 * Room's implementation of the app's local database, holding two tables: tb_app_add (app names and
 * package names) and tb_link (link addresses with a type). createOpenHelper wires a schema
 * delegate at version 1 that creates, drops and checks those tables. On open, the delegate stores
 * the database and starts change tracking. The two DAOs are built lazily, once each, and share
 * this database instance. clearAllTables empties both tables in one transaction and then compacts
 * the file.
 */
package singa.fa.stud.ch.applocalData;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VpnSetDataBase_Impl extends VpnSetDataBase {
  // Stays null until the first appListDao call. It is volatile so the unlocked read in the getter
  // sees a fully built DAO once another thread has set it.
  private volatile VpnAppListDao _vpnAppListDao;

  private volatile AppLinkDao _appLinkDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash passed after the delegate is the same string written into room_master_table
    // below, so the two must change together whenever the table definitions change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `tb_app_add` (`intId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appname` TEXT, `packagename` TEXT)");
        // `type` is NOT NULL here, and validateMigration expects notNull true for it, so both
        // places must agree.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tb_link` (`intId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `linkAddress` TEXT, `type` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single identity row that is overwritten
        // rather than duplicated.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"148be26b9694a0f8d8c1470b70ebd514\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the two entity tables are dropped, so room_master_table survives a destructive
        // reset.
        db.execSQL("DROP TABLE IF EXISTS `tb_app_add`");
        db.execSQL("DROP TABLE IF EXISTS `tb_link`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // mCallbacks is null when no callbacks were registered, so the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned before tracker setup and user callbacks, so both of them already
        // see the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // The expected schema is rebuilt by hand: column name, type, not-null flag and primary-key
        // position must mirror createAllTables exactly, or the check below throws.
        final HashMap<String, TableInfo.Column> _columnsTbAppAdd = new HashMap<String, TableInfo.Column>(3);
        _columnsTbAppAdd.put("intId", new TableInfo.Column("intId", "INTEGER", true, 1));
        _columnsTbAppAdd.put("appname", new TableInfo.Column("appname", "TEXT", false, 0));
        _columnsTbAppAdd.put("packagename", new TableInfo.Column("packagename", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbAppAdd = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbAppAdd = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbAppAdd = new TableInfo("tb_app_add", _columnsTbAppAdd, _foreignKeysTbAppAdd, _indicesTbAppAdd);
        final TableInfo _existingTbAppAdd = TableInfo.read(db, "tb_app_add");
        // A mismatch aborts opening with IllegalStateException, and the message prints the
        // expected and found TableInfo side by side.
        if (! _infoTbAppAdd.equals(_existingTbAppAdd)) {
          throw new IllegalStateException("Migration didn't properly handle tb_app_add(singa.fa.stud.ch.applocalData.VpnAppItem).\n"
                  + " Expected:\n" + _infoTbAppAdd + "\n"
                  + " Found:\n" + _existingTbAppAdd);
        }
        final HashMap<String, TableInfo.Column> _columnsTbLink = new HashMap<String, TableInfo.Column>(3);
        _columnsTbLink.put("intId", new TableInfo.Column("intId", "INTEGER", true, 1));
        _columnsTbLink.put("linkAddress", new TableInfo.Column("linkAddress", "TEXT", false, 0));
        _columnsTbLink.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbLink = new TableInfo("tb_link", _columnsTbLink, _foreignKeysTbLink, _indicesTbLink);
        final TableInfo _existingTbLink = TableInfo.read(db, "tb_link");
        if (! _infoTbLink.equals(_existingTbLink)) {
          throw new IllegalStateException("Migration didn't properly handle tb_link(singa.fa.stud.ch.applocalData.VpnLinkAddress).\n"
                  + " Expected:\n" + _infoTbLink + "\n"
                  + " Found:\n" + _existingTbLink);
        }
      }
    }, "148be26b9694a0f8d8c1470b70ebd514", "e289608a6906d9396428879a86958eea");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified only for writes to these two named tables.
    return new InvalidationTracker(this, "tb_app_add","tb_link");
  }

  @Override
  public void clearAllTables() {
    // Throws if this is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_app_add`");
      _db.execSQL("DELETE FROM `tb_link`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs in finally, even when a delete failed. VACUUM is skipped while a
      // transaction is still open, because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VpnAppListDao appListDao() {
    // Fast path without a lock once the DAO exists.
    if (_vpnAppListDao != null) {
      return _vpnAppListDao;
    } else {
      synchronized(this) {
        // The null check is repeated under the lock so two racing threads cannot each create a
        // DAO.
        if(_vpnAppListDao == null) {
          _vpnAppListDao = new VpnAppListDao_Impl(this);
        }
        return _vpnAppListDao;
      }
    }
  }

  @Override
  public AppLinkDao appLinkDao() {
    if (_appLinkDao != null) {
      return _appLinkDao;
    } else {
      synchronized(this) {
        if(_appLinkDao == null) {
          _appLinkDao = new AppLinkDao_Impl(this);
        }
        return _appLinkDao;
      }
    }
  }
}
