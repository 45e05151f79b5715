/*
 * Declares the SQL Room runs on the Note table: one insert, deletes by date, id or template id,
 * two updates, and two selects that return every matching row as a list.
 */
package com.evveza.timetable.content;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

@Dao
public interface NoteDAO {

    @Insert
    long insert(Note note);

    /**
     * Compares the stored noteDate text with SQLite's date('now','-1 day','localtime'), which
     * yields yesterday's local date as YYYY-MM-DD. Which rows go therefore depends on Converters
     * writing dates that sort the same way as text.
     */
    @Query("DELETE FROM Note WHERE noteDate < date('now', '-1 day', 'localtime')")
    void deleteOld();

    @Query("DELETE FROM Note WHERE id = :id")
    void delete(int id);

    @Query("UPDATE Note SET note = :note WHERE id = :id")
    void update(int id, String note);

    @Query("UPDATE Note SET subjectTemplateId = :newId WHERE subjectTemplateId = :oldId")
    void updateNewSubjectTemplateId(int newId, int oldId);

    @Query("DELETE FROM Note WHERE subjectTemplateId > 0")
    void deleteSchoolRelatedNotes();

    @Query("DELETE FROM Note")
    void deleteNoteTable();

    @Query("SELECT * FROM Note WHERE noteDate = :forDate ORDER BY subjectTemplateId")
    List<Note> getNoteList(Date forDate);

    @Query("SELECT * FROM Note WHERE noteUUId = :noteUUId")
    List<Note> loadByNoteUUId(String noteUUId);
}
