/*
 * Defines the Room-stored note record, plus static and instance helpers that run each database
 * operation off the main thread. Each helper wraps one NoteDAO call in its own AsyncTask.
 * doInBackground gets the DAO through the DBClient singleton and runs the query on a worker
 * thread. onPostExecute then hands the result to a FinishListener or NoteResultSet on the main
 * thread. Callers never get a return value, so they must wait for the callback before reading
 * results or relying on the change. Saving first purges old notes, then inserts this note and
 * writes the generated row id back into it.
 */
package com.evveza.timetable.content;

import android.os.AsyncTask;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@Entity
public class Note implements Serializable {

    /**
     * Stays null until the row is inserted. A null id lets SQLite choose the key, and SaveNoteTask
     * copies that key back into this object.
     */
    @PrimaryKey(autoGenerate = true)
    private Integer id = null;
    public void setId(Integer id) { this.id = id; }
    public Integer getId() { return id; }

    /**
     * A value above 0 marks the note for removal by deleteSchoolRelatedNotes, while 0 keeps it.
     * Lists for a date come back sorted by this value, ascending.
     */
    private int subjectTemplateId;
    public void setSubjectTemplateId(int subjectTemplateId) { this.subjectTemplateId = subjectTemplateId; }
    public int getSubjectTemplateId() { return subjectTemplateId; }

    /**
     * Persisted as text through Converters and matched in getByDate by exact equality of that
     * text. Only a Date that converts to the same text finds this note.
     */
    private Date noteDate;
    public void setNoteDate(Date noteDate) { this.noteDate = noteDate; }
    public Date getNoteDate() { return noteDate; }

    private int noteStartHour;
    public void setNoteStartHour(int noteStartHour) { this.noteStartHour = noteStartHour; }
    public int getNoteStartHour() { return noteStartHour; }

    private int noteStartMin;
    public void setNoteStartMin(int noteStartMin) { this.noteStartMin = noteStartMin; }
    public int getNoteStartMin() { return noteStartMin; }

    private int noteDuration;
    public void setNoteDuration(int noteDuration) { this.noteDuration = noteDuration; }
    public int getNoteDuration() { return noteDuration; }

    private String note;
    public void setNote(String note) { this.note = note; }
    public String getNote() { return note; }

    /**
     * Set by generateUUId and used by getByNoteUUId to find the row again after insert,
     * independent of the numeric id.
     */
    private String noteUUId;
    public void setNoteUUId(String noteUUId) { this.noteUUId = noteUUId; }
    public String getNoteUUId() { return noteUUId; }

    private String subjectUUId;
    public void setSubjectUUId(String subjectUUId) { this.subjectUUId = subjectUUId; }
    public String getSubjectUUId() { return subjectUUId; }

    private String c1;
    public void setC1(String c1) { this.c1 = c1; }
    public String getC1() { return this.c1; }

    private String c2;
    public void setC2(String c2) { this.c2 = c2; }
    public String getC2() { return this.c2; }

    /**
     * Replaces any previous value with a fresh random version 4 UUID. Nothing calls this
     * automatically, so call it before save if the note will later be looked up by UUID.
     */
    public void generateUUId() {
        noteUUId = UUID.randomUUID().toString();
    }

    /**
     * AsyncTask.execute queues both tasks on the default serial executor, so the purge of old
     * notes finishes before the insert runs. The listener fires only after the insert, on the main
     * thread.
     */
    public void save(FinishListener finishListener) {
        new DeleteOldTask().execute();
        new SaveNoteTask(this, finishListener).execute();
    }

    /**
     * Changes only the text column of the row with this id; every other column stays. An id with
     * no row updates nothing, and the listener still fires.
     */
    public static void update(int id, String noteText, FinishListener finishListener) {
        new UpdateNoteTextTask(id, noteText, finishListener).execute();
    }

    /**
     * The listener may be null here, unlike in the other helpers.
     */
    public static void deleteId(int id, FinishListener finishListener) {
        new DeleteIdTask(id, finishListener).execute();
    }

    /**
     * Results arrive through the callback on the main thread, sorted by subjectTemplateId. An
     * unmatched date gives an empty list.
     */
    public static void getByDate(Date noteDate, NoteResultSet noteResultSet) {
        new NoteListTask(noteDate, noteResultSet).execute();
    }

    public static void getByNoteUUId(String noteUUId, NoteResultSet noteResultSet) {
        new GetNoteByUUIdTask(noteUUId, noteResultSet).execute();
    }

    /**
     * Removes every note whose subjectTemplateId is above 0, keeping those with 0 or a negative
     * value.
     */
    public static void deleteSchoolRelatedNotes(FinishListener finishListener) {
        new DeleteSchoolRelatedNotesTask(finishListener).execute();
    }

    /**
     * Empties the Note table. The listener is called unconditionally, so it must be non-null.
     */
    public static void deleteAllNotes(FinishListener finishListener) {
        new DeleteAllNotesTask(finishListener).execute();
    }

    /**
     * Receives query results on the main thread. The DAO implementation always builds a list,
     * possibly empty, never null.
     */
    public interface NoteResultSet {
        void notes(List<Note> notes);
    }

    private static class NoteListTask extends AsyncTask<Void, Void, List<Note>> {

        private final Date forDate;
        private final NoteResultSet noteResultSet;

        private NoteListTask(Date forDate, NoteResultSet noteResultSet) {
            this.forDate = forDate;
            this.noteResultSet = noteResultSet;
        }

        @Override
        protected List<Note> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().noteDAO().getNoteList(forDate);
        }

        @Override
        protected void onPostExecute(List<Note> notes) {
            this.noteResultSet.notes(notes);
        }
    }

    private static class DeleteOldTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().noteDAO().deleteOld();
            return null;
        }
    }

    private static class SaveNoteTask extends AsyncTask<Void, Void, Long> {

        private final Note note;
        private final FinishListener finishListener;

        private SaveNoteTask(Note note, FinishListener finishListener) {
            this.note = note;
            this.finishListener = finishListener;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().noteDAO().insert(note);
        }

        @Override
        protected void onPostExecute(Long rowId) {
            // Writes the rowid back into the same Note instance the caller saved, narrowed to int,
            // so update and deleteId can use getId afterwards.
            note.setId(rowId.intValue());
            this.finishListener.finished();
        }
    }

    private static class UpdateNoteTextTask extends AsyncTask<Void, Void, Void> {

        private final int id;
        private final String noteText;
        private final FinishListener finishListener;

        private UpdateNoteTextTask(int id, String noteText, FinishListener finishListener) {
            this.id = id;
            this.noteText = noteText;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().noteDAO().update(id, noteText);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            this.finishListener.finished();
        }
    }

    private static class DeleteIdTask extends AsyncTask<Void, Void, Void> {

        private final int id;
        private final FinishListener finishListener;

        private DeleteIdTask(int id, FinishListener finishListener) {
            this.id = id;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().noteDAO().delete(id);
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // A null listener simply skips the callback; the delete has already run.
            if(finishListener != null) {
                this.finishListener.finished();
            }
        }
    }

    private static class GetNoteByUUIdTask extends AsyncTask<Void, Void, List<Note>> {

        private final String noteUUId;
        private final NoteResultSet noteResultSet;

        private GetNoteByUUIdTask(String noteUUId, NoteResultSet noteResultSet) {
            this.noteUUId = noteUUId;
            this.noteResultSet = noteResultSet;
        }

        @Override
        protected List<Note> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().noteDAO().loadByNoteUUId(noteUUId);
        }

        @Override
        protected void onPostExecute(List<Note> notes) {
            noteResultSet.notes(notes);
        }
    }

    private static class DeleteSchoolRelatedNotesTask extends AsyncTask<Void, Void, Void> {

        private final FinishListener finishListener;

        private DeleteSchoolRelatedNotesTask(FinishListener finishListener) {
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().noteDAO().deleteSchoolRelatedNotes();
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            finishListener.finished();
        }
    }

    private static class DeleteAllNotesTask extends AsyncTask<Void, Void, Void> {

        private final FinishListener finishListener;

        private DeleteAllNotesTask(FinishListener finishListener) {
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().noteDAO().deleteNoteTable();
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            finishListener.finished();
        }
    }
}
