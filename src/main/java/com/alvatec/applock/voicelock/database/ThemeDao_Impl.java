/*
 * Stores and loads theme records in the SQLite table tb_theme through Room: a list insert, a
 * single-row update matched by id, and a read of every row. The constructor builds two statement
 * adapters once, and each binds the same 23 entity fields to positional parameters in the column
 * order written in its SQL. Both write methods run their adapter inside a transaction on the
 * shared database, so a failure part-way leaves nothing committed. getAll maps each cursor row
 * back through the entity's constructor and converts the 0/1 integers back to booleans. The write
 * and read paths have to agree on column names and order.
 */
package com.alvatec.applock.voicelock.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alvatec.applock.voicelock.model.DataModelTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every operation goes through the one RoomDatabase passed to the constructor. The two adapters
 * are built once and reused on every call, so the SQL text is written out only once per instance.
 */
public final class ThemeDao_Impl implements ThemeDao {
  /**
   * Shared database handle. It opens and ends the transactions in the write methods and runs the
   * cursor query in getAll.
   */
  private final RoomDatabase __db;

  /**
   * Builds the INSERT statement from createQuery and runs bind once for each entity it is given.
   */
  private final EntityInsertionAdapter<DataModelTheme> __insertionAdapterOfDataModelTheme;

  /**
   * Builds the UPDATE statement from createQuery and runs bind for each entity it handles. The
   * last parameter selects the row to change.
   */
  private final EntityDeletionOrUpdateAdapter<DataModelTheme> __updateAdapterOfDataModelTheme;

  public ThemeDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Parameter numbers in bind are 1-based and must match the order of the column list in
    // createQuery below. Reordering one side without the other writes values into the wrong
    // columns.
    this.__insertionAdapterOfDataModelTheme = new EntityInsertionAdapter<DataModelTheme>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement statement, final DataModelTheme value) {
        // A null id is bound as SQL NULL, not as 0. Each nullable Integer field below is handled
        // the same way, so a missing value stays NULL in the table.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        // isNative is a primitive boolean, so it has no null case. It is stored as 1 for true and
        // 0 for false, and getAll turns any nonzero value back into true.
        final int _tmp;
        _tmp = value.isNative() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (value.getColorTheme() == null) {
          statement.bindNull(3);
        } else {
          // The Integer is unboxed and widened to long for bindLong. An int such as -1 is stored
          // as -1 with its sign kept.
          statement.bindLong(3, value.getColorTheme());
        }
        if (value.getColorPinButton() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getColorPinButton());
        }
        if (value.getBg() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getBg());
        }
        if (value.getImVoice() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getImVoice());
        }
        if (value.getColorVoice() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getColorVoice());
        }
        if (value.getBgFunction() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getBgFunction());
        }
        if (value.getFontText() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, value.getFontText());
        }
        if (value.getColorText() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, value.getColorText());
        }
        if (value.getSizeText1() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, value.getSizeText1());
        }
        if (value.getSizeText2() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, value.getSizeText2());
        }
        // adsReward is stored as 1 or 0 in the same way as isNative, at parameter 13.
        final int _tmp_1;
        _tmp_1 = value.getAdsReward() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        if (value.getFontTextForget() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, value.getFontTextForget());
        }
        if (value.getColorTextForget() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, value.getColorTextForget());
        }
        if (value.getColorBack() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, value.getColorBack());
        }
        if (value.getLargeImage() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, value.getLargeImage());
        }
        if (value.getSmallImage() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, value.getSmallImage());
        }
        if (value.getIconPin() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, value.getIconPin());
        }
        if (value.getIconPattern() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, value.getIconPattern());
        }
        if (value.getColorInputPin() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, value.getColorInputPin());
        }
        if (value.getColorPath() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, value.getColorPath());
        }
        if (value.getColorDelete() == null) {
          statement.bindNull(23);
        } else {
          // Parameter 23 is the last placeholder in the INSERT. The VALUES list holds exactly 23
          // question marks.
          statement.bindLong(23, value.getColorDelete());
        }
      }

      @Override
      protected String createQuery() {
        // OR ABORT means a constraint violation cancels this statement and throws. Inside
        // insertAllTheme that exception skips setTransactionSuccessful, so rows inserted earlier
        // from the same list are rolled back too.
        return "INSERT OR ABORT INTO `tb_theme` (`id`,`isNative`,`colorTheme`,`colorPinButton`,`bg`,`imVoice`,`colorVoice`,`bgFunction`,`fontText`,`colorText`,`sizeText1`,`sizeText2`,`adsReward`,`fontTextForget`,`colorTextForget`,`colorBack`,`largeImage`,`smallImage`,`iconPin`,`iconPattern`,`colorInputPin`,`colorPath`,`colorDelete`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Same field order as the insertion adapter for parameters 1 to 23, plus a 24th binding for
    // the WHERE clause.
    this.__updateAdapterOfDataModelTheme = new EntityDeletionOrUpdateAdapter<DataModelTheme>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement statement, final DataModelTheme value) {
        // Parameter 1 writes id back into the id column. For a matched row this sets the id to the
        // value it already has.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        final int _tmp;
        _tmp = value.isNative() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (value.getColorTheme() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.getColorTheme());
        }
        if (value.getColorPinButton() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getColorPinButton());
        }
        if (value.getBg() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getBg());
        }
        if (value.getImVoice() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getImVoice());
        }
        if (value.getColorVoice() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getColorVoice());
        }
        if (value.getBgFunction() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getBgFunction());
        }
        if (value.getFontText() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, value.getFontText());
        }
        if (value.getColorText() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, value.getColorText());
        }
        if (value.getSizeText1() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, value.getSizeText1());
        }
        if (value.getSizeText2() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, value.getSizeText2());
        }
        final int _tmp_1;
        _tmp_1 = value.getAdsReward() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        if (value.getFontTextForget() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, value.getFontTextForget());
        }
        if (value.getColorTextForget() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, value.getColorTextForget());
        }
        if (value.getColorBack() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, value.getColorBack());
        }
        if (value.getLargeImage() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, value.getLargeImage());
        }
        if (value.getSmallImage() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, value.getSmallImage());
        }
        if (value.getIconPin() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, value.getIconPin());
        }
        if (value.getIconPattern() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, value.getIconPattern());
        }
        if (value.getColorInputPin() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, value.getColorInputPin());
        }
        if (value.getColorPath() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, value.getColorPath());
        }
        if (value.getColorDelete() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, value.getColorDelete());
        }
        // Parameter 24 is the WHERE id value. If the id is null, the test `id = NULL` is never
        // true in SQL, so the update changes no rows and raises no error.
        if (value.getId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, value.getId());
        }
      }

      @Override
      protected String createQuery() {
        // OR ABORT cancels the update and throws if the new values break a constraint on the
        // table.
        return "UPDATE OR ABORT `tb_theme` SET `id` = ?,`isNative` = ?,`colorTheme` = ?,`colorPinButton` = ?,`bg` = ?,`imVoice` = ?,`colorVoice` = ?,`bgFunction` = ?,`fontText` = ?,`colorText` = ?,`sizeText1` = ?,`sizeText2` = ?,`adsReward` = ?,`fontTextForget` = ?,`colorTextForget` = ?,`colorBack` = ?,`largeImage` = ?,`smallImage` = ?,`iconPin` = ?,`iconPattern` = ?,`colorInputPin` = ?,`colorPath` = ?,`colorDelete` = ? WHERE `id` = ?";
      }
    };
  }

  /**
   * Inserts every element of the list inside one transaction, so either all rows are committed or
   * none are. An empty list commits an empty transaction and changes nothing.
   */
  @Override
  public void insertAllTheme(final List<DataModelTheme> data) {
    // Room throws here if the caller is inside one of its coroutine (suspending) transactions,
    // where a blocking transaction on this thread is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes the compiled INSERT once for each element, in list order. The first
      // failing element throws and ends the loop.
      __insertionAdapterOfDataModelTheme.insert(data);
      // Marks the transaction for commit. It is reached only if every insert succeeded.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits if the transaction was marked successful and rolls back otherwise.
      // It runs in finally so the transaction is always closed, even when an exception is thrown.
      __db.endTransaction();
    }
  }

  /**
   * Updates the one row whose id equals theme's id, inside a transaction. handle returns the count
   * of changed rows, but that count is discarded, so a theme with no matching row is ignored
   * silently.
   */
  @Override
  public void updateTheme(final DataModelTheme theme) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint failure throws before setTransactionSuccessful, so the finally block rolls
      // the update back.
      __updateAdapterOfDataModelTheme.handle(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads the whole table into a new list, one entity per row, in the order the cursor returns
   * them. No ORDER BY is given. An empty table gives an empty list, never null.
   */
  @Override
  public List<DataModelTheme> getAll() {
    final String _sql = "SELECT * FROM tb_theme";
    // The query has no placeholders, so the statement is acquired with an argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the calling thread. The null argument means the query cannot be
    // cancelled, and false asks Room not to copy the cursor into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and then reused for every
      // row. A missing column throws here, before any row is read. Because of this, SELECT * works
      // whatever order the table's columns are in.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsNative = CursorUtil.getColumnIndexOrThrow(_cursor, "isNative");
      final int _cursorIndexOfColorTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTheme");
      final int _cursorIndexOfColorPinButton = CursorUtil.getColumnIndexOrThrow(_cursor, "colorPinButton");
      final int _cursorIndexOfBg = CursorUtil.getColumnIndexOrThrow(_cursor, "bg");
      final int _cursorIndexOfImVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "imVoice");
      final int _cursorIndexOfColorVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "colorVoice");
      final int _cursorIndexOfBgFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "bgFunction");
      final int _cursorIndexOfFontText = CursorUtil.getColumnIndexOrThrow(_cursor, "fontText");
      final int _cursorIndexOfColorText = CursorUtil.getColumnIndexOrThrow(_cursor, "colorText");
      final int _cursorIndexOfSizeText = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeText1");
      final int _cursorIndexOfSizeText2 = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeText2");
      final int _cursorIndexOfAdsReward = CursorUtil.getColumnIndexOrThrow(_cursor, "adsReward");
      final int _cursorIndexOfFontTextForget = CursorUtil.getColumnIndexOrThrow(_cursor, "fontTextForget");
      final int _cursorIndexOfColorTextForget = CursorUtil.getColumnIndexOrThrow(_cursor, "colorTextForget");
      final int _cursorIndexOfColorBack = CursorUtil.getColumnIndexOrThrow(_cursor, "colorBack");
      final int _cursorIndexOfLargeImage = CursorUtil.getColumnIndexOrThrow(_cursor, "largeImage");
      final int _cursorIndexOfSmallImage = CursorUtil.getColumnIndexOrThrow(_cursor, "smallImage");
      final int _cursorIndexOfIconPin = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPin");
      final int _cursorIndexOfIconPattern = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPattern");
      final int _cursorIndexOfColorInputPin = CursorUtil.getColumnIndexOrThrow(_cursor, "colorInputPin");
      final int _cursorIndexOfColorPath = CursorUtil.getColumnIndexOrThrow(_cursor, "colorPath");
      final int _cursorIndexOfColorDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "colorDelete");
      // Sizes the list to the row count up front, so adding the rows never makes it grow.
      final List<DataModelTheme> _result = new ArrayList<DataModelTheme>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DataModelTheme _item;
        final Integer _tmpId;
        // isNull is checked before getInt because getInt on a NULL cell does not tell NULL apart
        // from a real value. Each nullable column below uses this check, so a NULL stays null in
        // the entity and does not become 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final boolean _tmpIsNative;
        final int _tmp;
        // isNative is read with no null check. Only a value of 0 becomes false; any other integer,
        // for example 2, becomes true.
        _tmp = _cursor.getInt(_cursorIndexOfIsNative);
        _tmpIsNative = _tmp != 0;
        final Integer _tmpColorTheme;
        if (_cursor.isNull(_cursorIndexOfColorTheme)) {
          _tmpColorTheme = null;
        } else {
          _tmpColorTheme = _cursor.getInt(_cursorIndexOfColorTheme);
        }
        final Integer _tmpColorPinButton;
        if (_cursor.isNull(_cursorIndexOfColorPinButton)) {
          _tmpColorPinButton = null;
        } else {
          _tmpColorPinButton = _cursor.getInt(_cursorIndexOfColorPinButton);
        }
        final Integer _tmpBg;
        if (_cursor.isNull(_cursorIndexOfBg)) {
          _tmpBg = null;
        } else {
          _tmpBg = _cursor.getInt(_cursorIndexOfBg);
        }
        final Integer _tmpImVoice;
        if (_cursor.isNull(_cursorIndexOfImVoice)) {
          _tmpImVoice = null;
        } else {
          _tmpImVoice = _cursor.getInt(_cursorIndexOfImVoice);
        }
        final Integer _tmpColorVoice;
        if (_cursor.isNull(_cursorIndexOfColorVoice)) {
          _tmpColorVoice = null;
        } else {
          _tmpColorVoice = _cursor.getInt(_cursorIndexOfColorVoice);
        }
        final Integer _tmpBgFunction;
        if (_cursor.isNull(_cursorIndexOfBgFunction)) {
          _tmpBgFunction = null;
        } else {
          _tmpBgFunction = _cursor.getInt(_cursorIndexOfBgFunction);
        }
        final Integer _tmpFontText;
        if (_cursor.isNull(_cursorIndexOfFontText)) {
          _tmpFontText = null;
        } else {
          _tmpFontText = _cursor.getInt(_cursorIndexOfFontText);
        }
        final Integer _tmpColorText;
        if (_cursor.isNull(_cursorIndexOfColorText)) {
          _tmpColorText = null;
        } else {
          _tmpColorText = _cursor.getInt(_cursorIndexOfColorText);
        }
        final Integer _tmpSizeText1;
        if (_cursor.isNull(_cursorIndexOfSizeText)) {
          _tmpSizeText1 = null;
        } else {
          _tmpSizeText1 = _cursor.getInt(_cursorIndexOfSizeText);
        }
        final Integer _tmpSizeText2;
        if (_cursor.isNull(_cursorIndexOfSizeText2)) {
          _tmpSizeText2 = null;
        } else {
          _tmpSizeText2 = _cursor.getInt(_cursorIndexOfSizeText2);
        }
        final boolean _tmpAdsReward;
        final int _tmp_1;
        // adsReward is decoded the same way as isNative: 0 gives false and anything else gives
        // true.
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdsReward);
        _tmpAdsReward = _tmp_1 != 0;
        final Integer _tmpFontTextForget;
        if (_cursor.isNull(_cursorIndexOfFontTextForget)) {
          _tmpFontTextForget = null;
        } else {
          _tmpFontTextForget = _cursor.getInt(_cursorIndexOfFontTextForget);
        }
        final Integer _tmpColorTextForget;
        if (_cursor.isNull(_cursorIndexOfColorTextForget)) {
          _tmpColorTextForget = null;
        } else {
          _tmpColorTextForget = _cursor.getInt(_cursorIndexOfColorTextForget);
        }
        final Integer _tmpColorBack;
        if (_cursor.isNull(_cursorIndexOfColorBack)) {
          _tmpColorBack = null;
        } else {
          _tmpColorBack = _cursor.getInt(_cursorIndexOfColorBack);
        }
        final Integer _tmpLargeImage;
        if (_cursor.isNull(_cursorIndexOfLargeImage)) {
          _tmpLargeImage = null;
        } else {
          _tmpLargeImage = _cursor.getInt(_cursorIndexOfLargeImage);
        }
        final Integer _tmpSmallImage;
        if (_cursor.isNull(_cursorIndexOfSmallImage)) {
          _tmpSmallImage = null;
        } else {
          _tmpSmallImage = _cursor.getInt(_cursorIndexOfSmallImage);
        }
        final Integer _tmpIconPin;
        if (_cursor.isNull(_cursorIndexOfIconPin)) {
          _tmpIconPin = null;
        } else {
          _tmpIconPin = _cursor.getInt(_cursorIndexOfIconPin);
        }
        final Integer _tmpIconPattern;
        if (_cursor.isNull(_cursorIndexOfIconPattern)) {
          _tmpIconPattern = null;
        } else {
          _tmpIconPattern = _cursor.getInt(_cursorIndexOfIconPattern);
        }
        final Integer _tmpColorInputPin;
        if (_cursor.isNull(_cursorIndexOfColorInputPin)) {
          _tmpColorInputPin = null;
        } else {
          _tmpColorInputPin = _cursor.getInt(_cursorIndexOfColorInputPin);
        }
        final Integer _tmpColorPath;
        if (_cursor.isNull(_cursorIndexOfColorPath)) {
          _tmpColorPath = null;
        } else {
          _tmpColorPath = _cursor.getInt(_cursorIndexOfColorPath);
        }
        final Integer _tmpColorDelete;
        if (_cursor.isNull(_cursorIndexOfColorDelete)) {
          _tmpColorDelete = null;
        } else {
          _tmpColorDelete = _cursor.getInt(_cursorIndexOfColorDelete);
        }
        // The constructor arguments follow the same 23-field order used by the bind methods. A
        // field added to the entity has to be added in this call, in both bind methods and in both
        // SQL strings.
        _item = new DataModelTheme(_tmpId,_tmpIsNative,_tmpColorTheme,_tmpColorPinButton,_tmpBg,_tmpImVoice,_tmpColorVoice,_tmpBgFunction,_tmpFontText,_tmpColorText,_tmpSizeText1,_tmpSizeText2,_tmpAdsReward,_tmpFontTextForget,_tmpColorTextForget,_tmpColorBack,_tmpLargeImage,_tmpSmallImage,_tmpIconPin,_tmpIconPattern,_tmpColorInputPin,_tmpColorPath,_tmpColorDelete);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both the normal return and an exception. It closes the cursor and then releases
      // the pooled query object so it can be reused.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps directly to an integer or boolean type, so no
   * type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
