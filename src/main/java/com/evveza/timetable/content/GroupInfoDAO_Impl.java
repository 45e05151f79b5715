/*
 * Implements GroupInfoDAO for Room by turning each call into SQL on the GroupInfo table and
 * mapping result rows back into GroupInfo objects. The constructor builds every statement holder
 * once from the shared RoomDatabase. Each write method later acquires or uses one of them, binds
 * arguments, runs it inside a transaction and releases it. The two readers build a pooled
 * RoomSQLiteQuery, walk a cursor and free both in finally. Java null arguments are bound as SQL
 * NULL, and because NULL never compares equal in SQL, a null token or id filter matches no rows.
 */
package com.evveza.timetable.content;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class GroupInfoDAO_Impl implements GroupInfoDAO {
  /**
   * Database that every adapter and statement is bound to; it also opens and closes the
   * transaction around each write.
   */
  private final RoomDatabase __db;

  /**
   * Inserts one row with all seven columns; the OR ABORT conflict rule makes a clash on a unique
   * key fail the statement with an exception instead of replacing the existing row.
   */
  private final EntityInsertionAdapter<GroupInfo> __insertionAdapterOfGroupInfo;

  /**
   * Deletes by primary key only, so every field of the passed object except its id is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<GroupInfo> __deletionAdapterOfGroupInfo;

  /**
   * SharedSQLiteStatement caches one compiled statement; acquire hands it out and release returns
   * it so the next call can rebind and reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAdminFCMToken;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroup;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupStatus;

  public GroupInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupInfo = new EntityInsertionAdapter<GroupInfo>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions 1 to 7 follow this column list and must match the bind indexes
        // below; reordering one without the other writes values into the wrong columns.
        return "INSERT OR ABORT INTO `GroupInfo` (`id`,`adminFCMToken`,`adminName`,`adminPhoneCountryCode`,`adminPhoneNumber`,`groupStatus`,`groupName`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupInfo value) {
        // The id is boxed and may be null, so it is bound as NULL instead of being unboxed, which
        // would throw.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getAdminFCMToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAdminFCMToken());
        }
        if (value.getAdminName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAdminName());
        }
        if (value.getAdminPhoneCountryCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAdminPhoneCountryCode());
        }
        if (value.getAdminPhoneNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAdminPhoneNumber());
        }
        // groupStatus is a primitive int and needs no null check; a status of 3 is bound as the
        // long 3.
        stmt.bindLong(6, value.getGroupStatus());
        if (value.getGroupName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGroupName());
        }
      }
    };
    this.__deletionAdapterOfGroupInfo = new EntityDeletionOrUpdateAdapter<GroupInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `GroupInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupInfo value) {
        // A null id binds NULL, and `id = NULL` is never true, so deleting an object that has no
        // id removes no rows.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteByAdminFCMToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM GroupInfo WHERE adminFCMToken = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE GroupInfo SET groupName = ?, adminName = ? WHERE adminFCMToken = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE GroupInfo SET groupStatus = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final GroupInfo groupInfo) {
    // Room check that throws when this blocking call runs inside a suspending (coroutine)
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped, so endTransaction in finally
      // rolls the transaction back.
      __insertionAdapterOfGroupInfo.insert(groupInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GroupInfo groupInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object's id and runs the DELETE built above.
      __deletionAdapterOfGroupInfo.handle(groupInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAdminFCMToken(final String adminFCMToken) {
    __db.assertNotSuspendingTransaction();
    // Acquired before binding and released in finally after endTransaction, so the shared
    // statement goes back to its holder even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAdminFCMToken.acquire();
    int _argIndex = 1;
    // A null token binds NULL, which matches no row, so nothing is deleted.
    if (adminFCMToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, adminFCMToken);
    }
    __db.beginTransaction();
    try {
      // The affected-row count returned here is discarded, so callers cannot tell whether any row
      // matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAdminFCMToken.release(_stmt);
    }
  }

  @Override
  public void updateGroup(final String groupName, final String adminName,
      final String adminFCMToken) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroup.acquire();
    // Indexes follow the SQL: 1 is groupName, 2 is adminName, 3 is the token filter; calling with
    // ("Math", "Ann", t) renames every row whose admin token is t, which may be several rows.
    int _argIndex = 1;
    if (groupName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupName);
    }
    _argIndex = 2;
    if (adminName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, adminName);
    }
    _argIndex = 3;
    if (adminFCMToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, adminFCMToken);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroup.release(_stmt);
    }
  }

  @Override
  public void updateGroupStatus(final int groupStatus, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupStatus.acquire();
    int _argIndex = 1;
    // Both ints are widened to long for binding; an id with no matching row changes nothing and
    // raises no error.
    _stmt.bindLong(_argIndex, groupStatus);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupStatus.release(_stmt);
    }
  }

  @Override
  public List<GroupInfo> getGroupInfoList() {
    // Rows come back ordered by status, e.g. statuses 2, 0, 1 are returned as 0, 1, 2; SQL leaves
    // the order of equal statuses unspecified.
    final String _sql = "SELECT * FROM GroupInfo ORDER BY groupStatus ASC";
    // No placeholders, so zero arguments; the query object comes from Room's pool and is released
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without a cancellation signal, so the read cannot be cancelled once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop, so the column order of SELECT
      // * does not matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAdminFCMToken = CursorUtil.getColumnIndexOrThrow(_cursor, "adminFCMToken");
      final int _cursorIndexOfAdminName = CursorUtil.getColumnIndexOrThrow(_cursor, "adminName");
      final int _cursorIndexOfAdminPhoneCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "adminPhoneCountryCode");
      final int _cursorIndexOfAdminPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "adminPhoneNumber");
      final int _cursorIndexOfGroupStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupStatus");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<GroupInfo> _result = new ArrayList<GroupInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupInfo _item;
        _item = new GroupInfo();
        final Integer _tmpId;
        // The isNull check keeps a NULL id as null instead of reading it as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpAdminFCMToken;
        // getString yields null for a NULL column, so text fields need no isNull check.
        _tmpAdminFCMToken = _cursor.getString(_cursorIndexOfAdminFCMToken);
        _item.setAdminFCMToken(_tmpAdminFCMToken);
        final String _tmpAdminName;
        _tmpAdminName = _cursor.getString(_cursorIndexOfAdminName);
        _item.setAdminName(_tmpAdminName);
        final String _tmpAdminPhoneCountryCode;
        _tmpAdminPhoneCountryCode = _cursor.getString(_cursorIndexOfAdminPhoneCountryCode);
        _item.setAdminPhoneCountryCode(_tmpAdminPhoneCountryCode);
        final String _tmpAdminPhoneNumber;
        _tmpAdminPhoneNumber = _cursor.getString(_cursorIndexOfAdminPhoneNumber);
        _item.setAdminPhoneNumber(_tmpAdminPhoneNumber);
        final int _tmpGroupStatus;
        _tmpGroupStatus = _cursor.getInt(_cursorIndexOfGroupStatus);
        _item.setGroupStatus(_tmpGroupStatus);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before returning the query to the pool, on success and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupInfo> getGroupInfoByAdminFCMToken(final String adminFCMToken) {
    final String _sql = "SELECT * FROM GroupInfo WHERE adminFCMToken = ?";
    // One argument, matching the single placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null token binds NULL, which matches nothing, so the result is an empty list.
    if (adminFCMToken == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adminFCMToken);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAdminFCMToken = CursorUtil.getColumnIndexOrThrow(_cursor, "adminFCMToken");
      final int _cursorIndexOfAdminName = CursorUtil.getColumnIndexOrThrow(_cursor, "adminName");
      final int _cursorIndexOfAdminPhoneCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "adminPhoneCountryCode");
      final int _cursorIndexOfAdminPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "adminPhoneNumber");
      final int _cursorIndexOfGroupStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "groupStatus");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      // Rows are mapped exactly as in getGroupInfoList; a change to the column mapping has to be
      // made in both methods.
      final List<GroupInfo> _result = new ArrayList<GroupInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupInfo _item;
        _item = new GroupInfo();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpAdminFCMToken;
        _tmpAdminFCMToken = _cursor.getString(_cursorIndexOfAdminFCMToken);
        _item.setAdminFCMToken(_tmpAdminFCMToken);
        final String _tmpAdminName;
        _tmpAdminName = _cursor.getString(_cursorIndexOfAdminName);
        _item.setAdminName(_tmpAdminName);
        final String _tmpAdminPhoneCountryCode;
        _tmpAdminPhoneCountryCode = _cursor.getString(_cursorIndexOfAdminPhoneCountryCode);
        _item.setAdminPhoneCountryCode(_tmpAdminPhoneCountryCode);
        final String _tmpAdminPhoneNumber;
        _tmpAdminPhoneNumber = _cursor.getString(_cursorIndexOfAdminPhoneNumber);
        _item.setAdminPhoneNumber(_tmpAdminPhoneNumber);
        final int _tmpGroupStatus;
        _tmpGroupStatus = _cursor.getInt(_cursorIndexOfGroupStatus);
        _item.setGroupStatus(_tmpGroupStatus);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
