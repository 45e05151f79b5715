/*
 * Implements NoteDAO on top of a RoomDatabase, with one reusable statement per write query, each
 * built once in the constructor. Every write follows the same sequence: check Room's
 * suspending-transaction guard, take the shared statement, and bind arguments by 1-based position.
 * It then runs the statement in a transaction and marks it successful; in finally it ends the
 * transaction and releases the statement. The two reads acquire a pooled RoomSQLiteQuery, run it
 * through DBUtil, and turn each cursor row into a new Note by column name, converting the date
 * text back with Converters. All methods block the calling thread, and Note's AsyncTasks call them
 * from worker threads.
 */
package com.evveza.timetable.content;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDAO_Impl implements NoteDAO {
  // The database every statement, transaction and query here runs against.
  private final RoomDatabase __db;

  // Compiles the eleven-column INSERT once and binds a Note's fields into it for each call.
  private final EntityInsertionAdapter<Note> __insertionAdapterOfNote;

  // Each SharedSQLiteStatement hands out its cached compiled statement while no other caller holds
  // it, and compiles a fresh one when it is in use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOld;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNewSubjectTemplateId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSchoolRelatedNotes;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNoteTable;

  public NoteDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a row whose id already exists fail with a constraint error and
        // roll back that statement, rather than replace the row.
        return "INSERT OR ABORT INTO `Note` (`id`,`subjectTemplateId`,`noteDate`,`noteStartHour`,`noteStartMin`,`noteDuration`,`note`,`noteUUId`,`subjectUUId`,`c1`,`c2`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Note value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Placeholders are numbered from 1 in the column order of createQuery; slot 2 is
        // subjectTemplateId and slot 11 is c2. Any column change must keep both lists aligned.
        stmt.bindLong(2, value.getSubjectTemplateId());
        final String _tmp;
        // The date is stored as the text Converters.toString returns, and a null result is stored
        // as NULL.
        _tmp = Converters.toString(value.getNoteDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Primitive int fields are always bound, so an unset one is stored as 0.
        stmt.bindLong(4, value.getNoteStartHour());
        stmt.bindLong(5, value.getNoteStartMin());
        stmt.bindLong(6, value.getNoteDuration());
        // Each nullable String column binds NULL explicitly instead of passing null to bindString.
        if (value.getNote() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNote());
        }
        if (value.getNoteUUId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNoteUUId());
        }
        if (value.getSubjectUUId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSubjectUUId());
        }
        if (value.getC1() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getC1());
        }
        if (value.getC2() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getC2());
        }
      }
    };
    this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Note WHERE noteDate < date('now', '-1 day', 'localtime')";
        return _query;
      }
    };
    // The ? placeholders in this and the next two statements are filled per call by delete, update
    // and updateNewSubjectTemplateId before executing.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Note WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Note SET note = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNewSubjectTemplateId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Note SET subjectTemplateId = ? WHERE subjectTemplateId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSchoolRelatedNotes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Note WHERE subjectTemplateId > 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNoteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Note";
        return _query;
      }
    };
  }

  @Override
  public long insert(Note note) {
    // The insert commits only if setTransactionSuccessful is reached. An exception skips it, and
    // endTransaction then rolls back. The returned value is the new rowid, which Note.save narrows
    // to int.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfNote.insertAndReturnId(note);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOld() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before beginTransaction, so the release in finally always pairs
    // with it, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOld.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOld.release(_stmt);
    }
  }

  @Override
  public void delete(int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // The id fills the only placeholder. An id with no matching row is not an error; zero rows are
    // deleted.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void update(int id, String note) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    // Argument order follows the SQL, with the new text in slot 1 and the id in slot 2. A null
    // text stores NULL in the note column.
    if (note == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, note);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public void updateNewSubjectTemplateId(int newId, int oldId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNewSubjectTemplateId.acquire();
    // newId fills the SET slot and oldId the WHERE slot. With newId 7 and oldId 3, every note on
    // template 3 moves to template 7; if none match, nothing changes.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNewSubjectTemplateId.release(_stmt);
    }
  }

  @Override
  public void deleteSchoolRelatedNotes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSchoolRelatedNotes.acquire();
    __db.beginTransaction();
    try {
      // Notes with subjectTemplateId 0 or below are not matched and survive.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSchoolRelatedNotes.release(_stmt);
    }
  }

  @Override
  public void deleteNoteTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNoteTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every row but leaves the table and its schema in place.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNoteTable.release(_stmt);
    }
  }

  @Override
  public List<Note> getNoteList(Date forDate) {
    final String _sql = "SELECT * FROM Note WHERE noteDate = ? ORDER BY subjectTemplateId";
    // Takes a pooled query object sized for one argument. The release in finally returns it to the
    // pool even if reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // forDate goes through the same converter used on insert, so matching is exact text equality.
    // A null date binds NULL, and because NULL never equals anything in SQL, the result is an
    // empty list.
    _tmp = Converters.toString(forDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the cursor not to be copied, and the null argument means there
    // is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop, and throw if a column is
      // missing. The entity's field names and these strings must therefore agree.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSubjectTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectTemplateId");
      final int _cursorIndexOfNoteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "noteDate");
      final int _cursorIndexOfNoteStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "noteStartHour");
      final int _cursorIndexOfNoteStartMin = CursorUtil.getColumnIndexOrThrow(_cursor, "noteStartMin");
      final int _cursorIndexOfNoteDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "noteDuration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfNoteUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteUUId");
      final int _cursorIndexOfSubjectUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectUUId");
      final int _cursorIndexOfC1 = CursorUtil.getColumnIndexOrThrow(_cursor, "c1");
      final int _cursorIndexOfC2 = CursorUtil.getColumnIndexOrThrow(_cursor, "c2");
      // Capacity is preset to the row count. No matching rows gives an empty list, never null.
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        final Integer _tmpId;
        // id is read into an Integer so that a NULL column leaves id null instead of producing a
        // number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final int _tmpSubjectTemplateId;
        _tmpSubjectTemplateId = _cursor.getInt(_cursorIndexOfSubjectTemplateId);
        _item.setSubjectTemplateId(_tmpSubjectTemplateId);
        final Date _tmpNoteDate;
        // Converters.toDate turns the stored text back into a Date, reversing the converter used
        // when binding.
        _tmpNoteDate = Converters.toDate(_cursor.getString(_cursorIndexOfNoteDate));
        _item.setNoteDate(_tmpNoteDate);
        final int _tmpNoteStartHour;
        _tmpNoteStartHour = _cursor.getInt(_cursorIndexOfNoteStartHour);
        _item.setNoteStartHour(_tmpNoteStartHour);
        final int _tmpNoteStartMin;
        _tmpNoteStartMin = _cursor.getInt(_cursorIndexOfNoteStartMin);
        _item.setNoteStartMin(_tmpNoteStartMin);
        final int _tmpNoteDuration;
        _tmpNoteDuration = _cursor.getInt(_cursorIndexOfNoteDuration);
        _item.setNoteDuration(_tmpNoteDuration);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpNoteUUId;
        _tmpNoteUUId = _cursor.getString(_cursorIndexOfNoteUUId);
        _item.setNoteUUId(_tmpNoteUUId);
        final String _tmpSubjectUUId;
        _tmpSubjectUUId = _cursor.getString(_cursorIndexOfSubjectUUId);
        _item.setSubjectUUId(_tmpSubjectUUId);
        final String _tmpC1;
        _tmpC1 = _cursor.getString(_cursorIndexOfC1);
        _item.setC1(_tmpC1);
        final String _tmpC2;
        _tmpC2 = _cursor.getString(_cursorIndexOfC2);
        _item.setC2(_tmpC2);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on both return and exception paths.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Note> loadByNoteUUId(String noteUUId) {
    // noteUUId is not declared unique on Note, so every row carrying the value is returned. A null
    // argument binds NULL and matches nothing.
    final String _sql = "SELECT * FROM Note WHERE noteUUId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (noteUUId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteUUId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSubjectTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectTemplateId");
      final int _cursorIndexOfNoteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "noteDate");
      final int _cursorIndexOfNoteStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "noteStartHour");
      final int _cursorIndexOfNoteStartMin = CursorUtil.getColumnIndexOrThrow(_cursor, "noteStartMin");
      final int _cursorIndexOfNoteDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "noteDuration");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfNoteUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteUUId");
      final int _cursorIndexOfSubjectUUId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectUUId");
      final int _cursorIndexOfC1 = CursorUtil.getColumnIndexOrThrow(_cursor, "c1");
      final int _cursorIndexOfC2 = CursorUtil.getColumnIndexOrThrow(_cursor, "c2");
      final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
      // Row mapping repeats getNoteList column by column, so the two must change together when
      // Note gains or loses a field.
      while(_cursor.moveToNext()) {
        final Note _item;
        _item = new Note();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final int _tmpSubjectTemplateId;
        _tmpSubjectTemplateId = _cursor.getInt(_cursorIndexOfSubjectTemplateId);
        _item.setSubjectTemplateId(_tmpSubjectTemplateId);
        final Date _tmpNoteDate;
        _tmpNoteDate = Converters.toDate(_cursor.getString(_cursorIndexOfNoteDate));
        _item.setNoteDate(_tmpNoteDate);
        final int _tmpNoteStartHour;
        _tmpNoteStartHour = _cursor.getInt(_cursorIndexOfNoteStartHour);
        _item.setNoteStartHour(_tmpNoteStartHour);
        final int _tmpNoteStartMin;
        _tmpNoteStartMin = _cursor.getInt(_cursorIndexOfNoteStartMin);
        _item.setNoteStartMin(_tmpNoteStartMin);
        final int _tmpNoteDuration;
        _tmpNoteDuration = _cursor.getInt(_cursorIndexOfNoteDuration);
        _item.setNoteDuration(_tmpNoteDuration);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final String _tmpNoteUUId;
        _tmpNoteUUId = _cursor.getString(_cursorIndexOfNoteUUId);
        _item.setNoteUUId(_tmpNoteUUId);
        final String _tmpSubjectUUId;
        _tmpSubjectUUId = _cursor.getString(_cursorIndexOfSubjectUUId);
        _item.setSubjectUUId(_tmpSubjectUUId);
        final String _tmpC1;
        _tmpC1 = _cursor.getString(_cursorIndexOfC1);
        _item.setC1(_tmpC1);
        final String _tmpC2;
        _tmpC2 = _cursor.getString(_cursorIndexOfC2);
        _item.setC2(_tmpC2);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The same cleanup as in getNoteList: the cursor is closed first, then the pooled query goes
      // back to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
