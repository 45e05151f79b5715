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
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubjectDAO_Impl implements SubjectDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Subject> __insertionAdapterOfSubject;

  private final EntityDeletionOrUpdateAdapter<Subject> __deletionAdapterOfSubject;

  private final EntityDeletionOrUpdateAdapter<Subject> __updateAdapterOfSubject;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSubjectTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSchoolSubjects;

  private final SharedSQLiteStatement __preparedStmtOfSetToEmptySubjectTemplate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNewSubjectTemplateId;

  public SubjectDAO_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubject = new EntityInsertionAdapter<Subject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `subject_table` (`id`,`dayOfWeek`,`weekCycleNum`,`subjectTemplateId`,`showOrderNumber`,`UUId`,`startHour`,`startMinute`,`duration`,`endHour`,`endMinute`,`orderNum`,`subjectName`,`room`,`teacher`,`extraInfo1`,`extraInfo2`,`colorIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final Subject entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDayOfWeek());
        statement.bindLong(3, entity.getWeekCycleNum());
        statement.bindLong(4, entity.getSubjectTemplateId());
        final int _tmp = entity.getShowOrderNumber() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getUUId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUUId());
        }
        statement.bindLong(7, entity.getStartHour());
        statement.bindLong(8, entity.getStartMinute());
        statement.bindLong(9, entity.getDuration());
        statement.bindLong(10, entity.getEndHour());
        statement.bindLong(11, entity.getEndMinute());
        statement.bindLong(12, entity.getOrderNum());
        if (entity.getSubjectName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSubjectName());
        }
        if (entity.getRoom() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getRoom());
        }
        if (entity.getTeacher() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getTeacher());
        }
        if (entity.getExtraInfo1() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getExtraInfo1());
        }
        if (entity.getExtraInfo2() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getExtraInfo2());
        }
        statement.bindLong(18, entity.getColorIndex());
      }
    };
    this.__deletionAdapterOfSubject = new EntityDeletionOrUpdateAdapter<Subject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `subject_table` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final Subject entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfSubject = new EntityDeletionOrUpdateAdapter<Subject>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `subject_table` SET `id` = ?,`dayOfWeek` = ?,`weekCycleNum` = ?,`subjectTemplateId` = ?,`showOrderNumber` = ?,`UUId` = ?,`startHour` = ?,`startMinute` = ?,`duration` = ?,`endHour` = ?,`endMinute` = ?,`orderNum` = ?,`subjectName` = ?,`room` = ?,`teacher` = ?,`extraInfo1` = ?,`extraInfo2` = ?,`colorIndex` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final Subject entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDayOfWeek());
        statement.bindLong(3, entity.getWeekCycleNum());
        statement.bindLong(4, entity.getSubjectTemplateId());
        final int _tmp = entity.getShowOrderNumber() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getUUId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getUUId());
        }
        statement.bindLong(7, entity.getStartHour());
        statement.bindLong(8, entity.getStartMinute());
        statement.bindLong(9, entity.getDuration());
        statement.bindLong(10, entity.getEndHour());
        statement.bindLong(11, entity.getEndMinute());
        statement.bindLong(12, entity.getOrderNum());
        if (entity.getSubjectName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSubjectName());
        }
        if (entity.getRoom() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getRoom());
        }
        if (entity.getTeacher() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getTeacher());
        }
        if (entity.getExtraInfo1() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getExtraInfo1());
        }
        if (entity.getExtraInfo2() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getExtraInfo2());
        }
        statement.bindLong(18, entity.getColorIndex());
        statement.bindLong(19, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteSubjectTable = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM subject_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSchoolSubjects = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM subject_table WHERE subjectTemplateId > 0";
        return _query;
      }
    };
    this.__preparedStmtOfSetToEmptySubjectTemplate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE subject_table SET subjectTemplateId=0, subjectName=NULL, room=NULL, teacher=NULL, extraInfo1=NULL, extraInfo2=NULL, colorIndex=0, UUId=NULL WHERE subjectTemplateId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNewSubjectTemplateId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE subject_table SET subjectTemplateId = ? WHERE subjectTemplateId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Subject subject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubject.insert(subject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Subject> subjectList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubject.insert(subjectList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Subject subject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSubject.handle(subject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Subject subject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSubject.handle(subject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSubjectTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSubjectTable.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteSubjectTable.release(_stmt);
    }
  }

  @Override
  public void deleteSchoolSubjects() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSchoolSubjects.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteSchoolSubjects.release(_stmt);
    }
  }

  @Override
  public void setToEmptySubjectTemplate(final int oldSubjectTemplateId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetToEmptySubjectTemplate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, oldSubjectTemplateId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetToEmptySubjectTemplate.release(_stmt);
    }
  }

  @Override
  public void updateNewSubjectTemplateId(final int newId, final int oldId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNewSubjectTemplateId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateNewSubjectTemplateId.release(_stmt);
    }
  }

  @Override
  public List<Subject> getSubjects(final int day, final int weekCycleNum) {
    final String _sql = "SELECT *, subject_table.id AS id FROM subject_table LEFT OUTER JOIN subject_templates on subject_table.subjectTemplateId = subject_templates.id WHERE dayOfWeek=? AND weekCycleNum=? ORDER BY startHour ASC, startMinute ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, day);
    _argIndex = 2;
    _statement.bindLong(_argIndex, weekCycleNum);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeek");
      final int _cursorIndexOfWeekCycleNum = CursorUtil.getColumnIndexOrThrow(_cursor, "weekCycleNum");
      final int _cursorIndexOfSubjectTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectTemplateId");
      final int _cursorIndexOfShowOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showOrderNumber");
      final int _cursorIndexOfUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "UUId");
      final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
      final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "endHour");
      final int _cursorIndexOfEndMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "endMinute");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
      final int _cursorIndexOfSubjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectName");
      final int _cursorIndexOfRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "room");
      final int _cursorIndexOfTeacher = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher");
      final int _cursorIndexOfExtraInfo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extraInfo1");
      final int _cursorIndexOfExtraInfo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extraInfo2");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      final List<Subject> _result = new ArrayList<Subject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Subject _item;
        _item = new Subject();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpDayOfWeek;
        _tmpDayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
        _item.setDayOfWeek(_tmpDayOfWeek);
        final int _tmpWeekCycleNum;
        _tmpWeekCycleNum = _cursor.getInt(_cursorIndexOfWeekCycleNum);
        _item.setWeekCycleNum(_tmpWeekCycleNum);
        final int _tmpSubjectTemplateId;
        _tmpSubjectTemplateId = _cursor.getInt(_cursorIndexOfSubjectTemplateId);
        _item.setSubjectTemplateId(_tmpSubjectTemplateId);
        final boolean _tmpShowOrderNumber;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShowOrderNumber);
        _tmpShowOrderNumber = _tmp != 0;
        _item.setShowOrderNumber(_tmpShowOrderNumber);
        final String _tmpUUId;
        if (_cursor.isNull(_cursorIndexOfUUId)) {
          _tmpUUId = null;
        } else {
          _tmpUUId = _cursor.getString(_cursorIndexOfUUId);
        }
        _item.setUUId(_tmpUUId);
        final int _tmpStartHour;
        _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
        _item.setStartHour(_tmpStartHour);
        final int _tmpStartMinute;
        _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
        _item.setStartMinute(_tmpStartMinute);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpEndHour;
        _tmpEndHour = _cursor.getInt(_cursorIndexOfEndHour);
        _item.setEndHour(_tmpEndHour);
        final int _tmpEndMinute;
        _tmpEndMinute = _cursor.getInt(_cursorIndexOfEndMinute);
        _item.setEndMinute(_tmpEndMinute);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        _item.setOrderNum(_tmpOrderNum);
        final String _tmpSubjectName;
        if (_cursor.isNull(_cursorIndexOfSubjectName)) {
          _tmpSubjectName = null;
        } else {
          _tmpSubjectName = _cursor.getString(_cursorIndexOfSubjectName);
        }
        _item.setSubjectName(_tmpSubjectName);
        final String _tmpRoom;
        if (_cursor.isNull(_cursorIndexOfRoom)) {
          _tmpRoom = null;
        } else {
          _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
        }
        _item.setRoom(_tmpRoom);
        final String _tmpTeacher;
        if (_cursor.isNull(_cursorIndexOfTeacher)) {
          _tmpTeacher = null;
        } else {
          _tmpTeacher = _cursor.getString(_cursorIndexOfTeacher);
        }
        _item.setTeacher(_tmpTeacher);
        final String _tmpExtraInfo1;
        if (_cursor.isNull(_cursorIndexOfExtraInfo1)) {
          _tmpExtraInfo1 = null;
        } else {
          _tmpExtraInfo1 = _cursor.getString(_cursorIndexOfExtraInfo1);
        }
        _item.setExtraInfo1(_tmpExtraInfo1);
        final String _tmpExtraInfo2;
        if (_cursor.isNull(_cursorIndexOfExtraInfo2)) {
          _tmpExtraInfo2 = null;
        } else {
          _tmpExtraInfo2 = _cursor.getString(_cursorIndexOfExtraInfo2);
        }
        _item.setExtraInfo2(_tmpExtraInfo2);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Subject> getSchoolSubjects() {
    final String _sql = "SELECT * FROM subject_table WHERE subjectTemplateId > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeek");
      final int _cursorIndexOfWeekCycleNum = CursorUtil.getColumnIndexOrThrow(_cursor, "weekCycleNum");
      final int _cursorIndexOfSubjectTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectTemplateId");
      final int _cursorIndexOfShowOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showOrderNumber");
      final int _cursorIndexOfUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "UUId");
      final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
      final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "endHour");
      final int _cursorIndexOfEndMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "endMinute");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
      final int _cursorIndexOfSubjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectName");
      final int _cursorIndexOfRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "room");
      final int _cursorIndexOfTeacher = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher");
      final int _cursorIndexOfExtraInfo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extraInfo1");
      final int _cursorIndexOfExtraInfo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extraInfo2");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      final List<Subject> _result = new ArrayList<Subject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Subject _item;
        _item = new Subject();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpDayOfWeek;
        _tmpDayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
        _item.setDayOfWeek(_tmpDayOfWeek);
        final int _tmpWeekCycleNum;
        _tmpWeekCycleNum = _cursor.getInt(_cursorIndexOfWeekCycleNum);
        _item.setWeekCycleNum(_tmpWeekCycleNum);
        final int _tmpSubjectTemplateId;
        _tmpSubjectTemplateId = _cursor.getInt(_cursorIndexOfSubjectTemplateId);
        _item.setSubjectTemplateId(_tmpSubjectTemplateId);
        final boolean _tmpShowOrderNumber;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShowOrderNumber);
        _tmpShowOrderNumber = _tmp != 0;
        _item.setShowOrderNumber(_tmpShowOrderNumber);
        final String _tmpUUId;
        if (_cursor.isNull(_cursorIndexOfUUId)) {
          _tmpUUId = null;
        } else {
          _tmpUUId = _cursor.getString(_cursorIndexOfUUId);
        }
        _item.setUUId(_tmpUUId);
        final int _tmpStartHour;
        _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
        _item.setStartHour(_tmpStartHour);
        final int _tmpStartMinute;
        _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
        _item.setStartMinute(_tmpStartMinute);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpEndHour;
        _tmpEndHour = _cursor.getInt(_cursorIndexOfEndHour);
        _item.setEndHour(_tmpEndHour);
        final int _tmpEndMinute;
        _tmpEndMinute = _cursor.getInt(_cursorIndexOfEndMinute);
        _item.setEndMinute(_tmpEndMinute);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        _item.setOrderNum(_tmpOrderNum);
        final String _tmpSubjectName;
        if (_cursor.isNull(_cursorIndexOfSubjectName)) {
          _tmpSubjectName = null;
        } else {
          _tmpSubjectName = _cursor.getString(_cursorIndexOfSubjectName);
        }
        _item.setSubjectName(_tmpSubjectName);
        final String _tmpRoom;
        if (_cursor.isNull(_cursorIndexOfRoom)) {
          _tmpRoom = null;
        } else {
          _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
        }
        _item.setRoom(_tmpRoom);
        final String _tmpTeacher;
        if (_cursor.isNull(_cursorIndexOfTeacher)) {
          _tmpTeacher = null;
        } else {
          _tmpTeacher = _cursor.getString(_cursorIndexOfTeacher);
        }
        _item.setTeacher(_tmpTeacher);
        final String _tmpExtraInfo1;
        if (_cursor.isNull(_cursorIndexOfExtraInfo1)) {
          _tmpExtraInfo1 = null;
        } else {
          _tmpExtraInfo1 = _cursor.getString(_cursorIndexOfExtraInfo1);
        }
        _item.setExtraInfo1(_tmpExtraInfo1);
        final String _tmpExtraInfo2;
        if (_cursor.isNull(_cursorIndexOfExtraInfo2)) {
          _tmpExtraInfo2 = null;
        } else {
          _tmpExtraInfo2 = _cursor.getString(_cursorIndexOfExtraInfo2);
        }
        _item.setExtraInfo2(_tmpExtraInfo2);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Subject.DayOfWeekAndWeekCycleNum> getDayOfWeekAndWeekCycleNum(
      final int subjectTemplateId, final int activeWeekCycleNum) {
    final String _sql = "SELECT DISTINCT dayOfWeek, weekCycleNum FROM subject_table WHERE subjectTemplateId=? AND weekCycleNum <= ? ORDER BY weekCycleNum, (dayOfWeek + 5) % 7";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, subjectTemplateId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, activeWeekCycleNum);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDayOfWeek = 0;
      final int _cursorIndexOfWeekCycleNum = 1;
      final List<Subject.DayOfWeekAndWeekCycleNum> _result = new ArrayList<Subject.DayOfWeekAndWeekCycleNum>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Subject.DayOfWeekAndWeekCycleNum _item;
        final int _tmpDayOfWeek;
        _tmpDayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
        final int _tmpWeekCycleNum;
        _tmpWeekCycleNum = _cursor.getInt(_cursorIndexOfWeekCycleNum);
        _item = new Subject.DayOfWeekAndWeekCycleNum(_tmpDayOfWeek,_tmpWeekCycleNum);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSubjectsCount() {
    final String _sql = "SELECT count(*) FROM subject_table";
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
  public List<Subject> getSubjectByUUId(final String UUId) {
    final String _sql = "SELECT *, subject_table.id AS id FROM subject_table INNER JOIN subject_templates ON subject_table.subjectTemplateId = subject_templates.id WHERE UUId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (UUId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, UUId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDayOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeek");
      final int _cursorIndexOfWeekCycleNum = CursorUtil.getColumnIndexOrThrow(_cursor, "weekCycleNum");
      final int _cursorIndexOfSubjectTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectTemplateId");
      final int _cursorIndexOfShowOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showOrderNumber");
      final int _cursorIndexOfUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "UUId");
      final int _cursorIndexOfStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startHour");
      final int _cursorIndexOfStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "startMinute");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "endHour");
      final int _cursorIndexOfEndMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "endMinute");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
      final int _cursorIndexOfSubjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectName");
      final int _cursorIndexOfRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "room");
      final int _cursorIndexOfTeacher = CursorUtil.getColumnIndexOrThrow(_cursor, "teacher");
      final int _cursorIndexOfExtraInfo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extraInfo1");
      final int _cursorIndexOfExtraInfo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extraInfo2");
      final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorIndex");
      final List<Subject> _result = new ArrayList<Subject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Subject _item;
        _item = new Subject();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpDayOfWeek;
        _tmpDayOfWeek = _cursor.getInt(_cursorIndexOfDayOfWeek);
        _item.setDayOfWeek(_tmpDayOfWeek);
        final int _tmpWeekCycleNum;
        _tmpWeekCycleNum = _cursor.getInt(_cursorIndexOfWeekCycleNum);
        _item.setWeekCycleNum(_tmpWeekCycleNum);
        final int _tmpSubjectTemplateId;
        _tmpSubjectTemplateId = _cursor.getInt(_cursorIndexOfSubjectTemplateId);
        _item.setSubjectTemplateId(_tmpSubjectTemplateId);
        final boolean _tmpShowOrderNumber;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShowOrderNumber);
        _tmpShowOrderNumber = _tmp != 0;
        _item.setShowOrderNumber(_tmpShowOrderNumber);
        final String _tmpUUId;
        if (_cursor.isNull(_cursorIndexOfUUId)) {
          _tmpUUId = null;
        } else {
          _tmpUUId = _cursor.getString(_cursorIndexOfUUId);
        }
        _item.setUUId(_tmpUUId);
        final int _tmpStartHour;
        _tmpStartHour = _cursor.getInt(_cursorIndexOfStartHour);
        _item.setStartHour(_tmpStartHour);
        final int _tmpStartMinute;
        _tmpStartMinute = _cursor.getInt(_cursorIndexOfStartMinute);
        _item.setStartMinute(_tmpStartMinute);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpEndHour;
        _tmpEndHour = _cursor.getInt(_cursorIndexOfEndHour);
        _item.setEndHour(_tmpEndHour);
        final int _tmpEndMinute;
        _tmpEndMinute = _cursor.getInt(_cursorIndexOfEndMinute);
        _item.setEndMinute(_tmpEndMinute);
        final int _tmpOrderNum;
        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
        _item.setOrderNum(_tmpOrderNum);
        final String _tmpSubjectName;
        if (_cursor.isNull(_cursorIndexOfSubjectName)) {
          _tmpSubjectName = null;
        } else {
          _tmpSubjectName = _cursor.getString(_cursorIndexOfSubjectName);
        }
        _item.setSubjectName(_tmpSubjectName);
        final String _tmpRoom;
        if (_cursor.isNull(_cursorIndexOfRoom)) {
          _tmpRoom = null;
        } else {
          _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
        }
        _item.setRoom(_tmpRoom);
        final String _tmpTeacher;
        if (_cursor.isNull(_cursorIndexOfTeacher)) {
          _tmpTeacher = null;
        } else {
          _tmpTeacher = _cursor.getString(_cursorIndexOfTeacher);
        }
        _item.setTeacher(_tmpTeacher);
        final String _tmpExtraInfo1;
        if (_cursor.isNull(_cursorIndexOfExtraInfo1)) {
          _tmpExtraInfo1 = null;
        } else {
          _tmpExtraInfo1 = _cursor.getString(_cursorIndexOfExtraInfo1);
        }
        _item.setExtraInfo1(_tmpExtraInfo1);
        final String _tmpExtraInfo2;
        if (_cursor.isNull(_cursorIndexOfExtraInfo2)) {
          _tmpExtraInfo2 = null;
        } else {
          _tmpExtraInfo2 = _cursor.getString(_cursorIndexOfExtraInfo2);
        }
        _item.setExtraInfo2(_tmpExtraInfo2);
        final int _tmpColorIndex;
        _tmpColorIndex = _cursor.getInt(_cursorIndexOfColorIndex);
        _item.setColorIndex(_tmpColorIndex);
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
