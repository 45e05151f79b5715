package com.evveza.timetable.content;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupMemberDAO_Impl implements GroupMemberDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GroupMember> __insertionAdapterOfGroupMember;

  private final EntityDeletionOrUpdateAdapter<GroupMember> __deletionAdapterOfGroupMember;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMembers;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProspectStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMemberStatus;

  public GroupMemberDAO_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMember = new EntityInsertionAdapter<GroupMember>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `GroupMember` (`id`,`FCMToken`,`contactPhoneNumber`,`userName`,`memberStatus`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final GroupMember entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getFCMToken() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFCMToken());
        }
        if (entity.getContactPhoneNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContactPhoneNumber());
        }
        if (entity.getUserName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUserName());
        }
        statement.bindLong(5, entity.getMemberStatus());
      }
    };
    this.__deletionAdapterOfGroupMember = new EntityDeletionOrUpdateAdapter<GroupMember>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `GroupMember` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final GroupMember entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllMembers = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM GroupMember";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProspectStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE GroupMember SET memberStatus = ?, FCMToken = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMemberStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE GroupMember SET memberStatus = ? WHERE FCMToken = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final GroupMember groupMember) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfGroupMember.insertAndReturnId(groupMember);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GroupMember groupMember) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGroupMember.handle(groupMember);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMembers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMembers.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllMembers.release(_stmt);
    }
  }

  @Override
  public void updateProspectStatus(final int memberStatus, final String FCMToken, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProspectStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, memberStatus);
    _argIndex = 2;
    if (FCMToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, FCMToken);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateProspectStatus.release(_stmt);
    }
  }

  @Override
  public void updateMemberStatus(final int memberStatus, final String FCMToken) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMemberStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, memberStatus);
    _argIndex = 2;
    if (FCMToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, FCMToken);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMemberStatus.release(_stmt);
    }
  }

  @Override
  public List<GroupMember> getAll(final String adminFCMToken) {
    final String _sql = "SELECT GroupMember.* FROM GroupMember JOIN GroupInfo ON GroupInfo.adminFCMToken = ? ORDER BY GroupMember.id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (adminFCMToken == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adminFCMToken);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFCMToken = CursorUtil.getColumnIndexOrThrow(_cursor, "FCMToken");
      final int _cursorIndexOfContactPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNumber");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfMemberStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "memberStatus");
      final List<GroupMember> _result = new ArrayList<GroupMember>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupMember _item;
        _item = new GroupMember();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpFCMToken;
        if (_cursor.isNull(_cursorIndexOfFCMToken)) {
          _tmpFCMToken = null;
        } else {
          _tmpFCMToken = _cursor.getString(_cursorIndexOfFCMToken);
        }
        _item.setFCMToken(_tmpFCMToken);
        final String _tmpContactPhoneNumber;
        if (_cursor.isNull(_cursorIndexOfContactPhoneNumber)) {
          _tmpContactPhoneNumber = null;
        } else {
          _tmpContactPhoneNumber = _cursor.getString(_cursorIndexOfContactPhoneNumber);
        }
        _item.setContactPhoneNumber(_tmpContactPhoneNumber);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final int _tmpMemberStatus;
        _tmpMemberStatus = _cursor.getInt(_cursorIndexOfMemberStatus);
        _item.setMemberStatus(_tmpMemberStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMembersCount() {
    final String _sql = "SELECT count(*) FROM GroupMember";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getActiveMembersCount() {
    final String _sql = "SELECT count(*) FROM GroupMember WHERE memberStatus = 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupMember> getUnresolvedContacts() {
    final String _sql = "SELECT * FROM GroupMember WHERE memberStatus IN (0, 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFCMToken = CursorUtil.getColumnIndexOrThrow(_cursor, "FCMToken");
      final int _cursorIndexOfContactPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNumber");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfMemberStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "memberStatus");
      final List<GroupMember> _result = new ArrayList<GroupMember>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupMember _item;
        _item = new GroupMember();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpFCMToken;
        if (_cursor.isNull(_cursorIndexOfFCMToken)) {
          _tmpFCMToken = null;
        } else {
          _tmpFCMToken = _cursor.getString(_cursorIndexOfFCMToken);
        }
        _item.setFCMToken(_tmpFCMToken);
        final String _tmpContactPhoneNumber;
        if (_cursor.isNull(_cursorIndexOfContactPhoneNumber)) {
          _tmpContactPhoneNumber = null;
        } else {
          _tmpContactPhoneNumber = _cursor.getString(_cursorIndexOfContactPhoneNumber);
        }
        _item.setContactPhoneNumber(_tmpContactPhoneNumber);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final int _tmpMemberStatus;
        _tmpMemberStatus = _cursor.getInt(_cursorIndexOfMemberStatus);
        _item.setMemberStatus(_tmpMemberStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupMember> getMemberByToken(final String FCMToken) {
    final String _sql = "SELECT * FROM GroupMember WHERE FCMToken = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (FCMToken == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, FCMToken);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFCMToken = CursorUtil.getColumnIndexOrThrow(_cursor, "FCMToken");
      final int _cursorIndexOfContactPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNumber");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfMemberStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "memberStatus");
      final List<GroupMember> _result = new ArrayList<GroupMember>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupMember _item;
        _item = new GroupMember();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpFCMToken;
        if (_cursor.isNull(_cursorIndexOfFCMToken)) {
          _tmpFCMToken = null;
        } else {
          _tmpFCMToken = _cursor.getString(_cursorIndexOfFCMToken);
        }
        _item.setFCMToken(_tmpFCMToken);
        final String _tmpContactPhoneNumber;
        if (_cursor.isNull(_cursorIndexOfContactPhoneNumber)) {
          _tmpContactPhoneNumber = null;
        } else {
          _tmpContactPhoneNumber = _cursor.getString(_cursorIndexOfContactPhoneNumber);
        }
        _item.setContactPhoneNumber(_tmpContactPhoneNumber);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final int _tmpMemberStatus;
        _tmpMemberStatus = _cursor.getInt(_cursorIndexOfMemberStatus);
        _item.setMemberStatus(_tmpMemberStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getMembersWithToken() {
    final String _sql = "SELECT FCMToken FROM GroupMember WHERE FCMToken IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getActiveMembers() {
    final String _sql = "SELECT FCMToken FROM GroupMember WHERE memberStatus = 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
