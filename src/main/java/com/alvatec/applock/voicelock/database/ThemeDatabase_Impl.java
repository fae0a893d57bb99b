/*
 * Implements the Room database for ThemeDatabase with a single table, tb_theme, at schema version
 * 6. createOpenHelper builds a RoomOpenHelper delegate that creates, drops and validates that
 * table and forwards lifecycle events to the registered callbacks. The actual SQLite helper then
 * comes from the factory in the DatabaseConfiguration. The invalidation tracker watches only
 * tb_theme, clearAllTables empties it inside a transaction, and themeDao lazily builds one
 * ThemeDao_Impl that all callers share.
 */
package com.alvatec.applock.voicelock.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ThemeDatabase_Impl extends ThemeDatabase {
  // Volatile so that the double-checked initialisation in themeDao publishes a fully constructed
  // instance to other threads.
  private volatile ThemeDao _themeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 6 passed to the delegate is the schema version. The two hash strings at the end of this
    // call are the identity hashes that RoomOpenHelper compares with the one stored in
    // room_master_table to decide whether the on-disk schema matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is a nullable INTEGER primary key, and only isNative and adsReward are NOT NULL. This
        // statement must stay in step with the columns that onValidateSchema expects, or
        // validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_theme` (`id` INTEGER, `isNative` INTEGER NOT NULL, `colorTheme` INTEGER, `colorPinButton` INTEGER, `bg` INTEGER, `imVoice` INTEGER, `colorVoice` INTEGER, `bgFunction` INTEGER, `fontText` INTEGER, `colorText` INTEGER, `sizeText1` INTEGER, `sizeText2` INTEGER, `adsReward` INTEGER NOT NULL, `fontTextForget` INTEGER, `colorTextForget` INTEGER, `colorBack` INTEGER, `largeImage` INTEGER, `smallImage` INTEGER, `iconPin` INTEGER, `iconPattern` INTEGER, `colorInputPin` INTEGER, `colorPath` INTEGER, `colorDelete` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row holding the current identity hash. Later opens
        // can then compare hashes instead of reading the whole schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '79151ced0e11416807ee08aa1c1225eb')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_theme`");
        // RoomOpenHelper runs this on a destructive migration, so callbacks hear about it only
        // after the table is gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the user callbacks run, so
        // those callbacks can already query and observe the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migrations run. This schema declares no
        // full-text tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Describes the schema the entity expects. Each Column gives the name, the type, whether
        // it is NOT NULL, its primary-key position (1 only for id, 0 elsewhere) and no default
        // value. For example, adding an entity field without adding a matching column makes this
        // map differ from the table on disk, and the open fails with the Expected/Found message
        // built below.
        final HashMap<String, TableInfo.Column> _columnsTbTheme = new HashMap<String, TableInfo.Column>(23);
        _columnsTbTheme.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("isNative", new TableInfo.Column("isNative", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorTheme", new TableInfo.Column("colorTheme", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorPinButton", new TableInfo.Column("colorPinButton", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("bg", new TableInfo.Column("bg", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("imVoice", new TableInfo.Column("imVoice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorVoice", new TableInfo.Column("colorVoice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("bgFunction", new TableInfo.Column("bgFunction", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("fontText", new TableInfo.Column("fontText", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorText", new TableInfo.Column("colorText", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("sizeText1", new TableInfo.Column("sizeText1", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("sizeText2", new TableInfo.Column("sizeText2", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("adsReward", new TableInfo.Column("adsReward", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("fontTextForget", new TableInfo.Column("fontTextForget", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorTextForget", new TableInfo.Column("colorTextForget", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorBack", new TableInfo.Column("colorBack", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("largeImage", new TableInfo.Column("largeImage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("smallImage", new TableInfo.Column("smallImage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("iconPin", new TableInfo.Column("iconPin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("iconPattern", new TableInfo.Column("iconPattern", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorInputPin", new TableInfo.Column("colorInputPin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorPath", new TableInfo.Column("colorPath", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTheme.put("colorDelete", new TableInfo.Column("colorDelete", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbTheme = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbTheme = new TableInfo("tb_theme", _columnsTbTheme, _foreignKeysTbTheme, _indicesTbTheme);
        final TableInfo _existingTbTheme = TableInfo.read(_db, "tb_theme");
        // TableInfo equality compares columns, foreign keys and indices. All three sets are built
        // above, and the foreign-key and index sets are empty for this table.
        if (!_infoTbTheme.equals(_existingTbTheme)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_theme(com.alvatec.applock.voicelock.model.DataModelTheme).\n"
                  + " Expected:\n" + _infoTbTheme + "\n"
                  + " Found:\n" + _existingTbTheme);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "79151ced0e11416807ee08aa1c1225eb", "6c2ee449e23bca934b2e48e46e33d791");
    // config.name is the database file name. The Room callback is attached here, so table
    // creation, migration and validation all run through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow or view tables exist, so tb_theme is the only table whose writes notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_theme");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_theme`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs only after the transaction has ended. VACUUM cannot run inside a
      // transaction, so it is skipped when a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the converter classes that ThemeDao_Impl reports it needs.
    _typeConvertersMap.put(ThemeDao.class, ThemeDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // An empty set means no auto-migration specs are required. The empty list below likewise
    // supplies no automatic migrations.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ThemeDao themeDao() {
    // Fast path with no lock once the DAO exists. The second null check inside the lock stops two
    // threads from each creating an instance.
    if (_themeDao != null) {
      return _themeDao;
    } else {
      synchronized(this) {
        if(_themeDao == null) {
          _themeDao = new ThemeDao_Impl(this);
        }
        return _themeDao;
      }
    }
  }
}
