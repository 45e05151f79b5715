/*
 * Models one timetable slot that Room stores in subject_table, and runs its reads and writes
 * through small AsyncTasks. Each task calls SubjectDAO on a background thread and reports to a
 * listener on the main thread. A slot's kind comes from its template id: positive means school,
 * negative means personal, zero means empty, and there are special ids for ads and daily notes.
 * Loading a day fetches that date's notes first, then the day's rows, and outside edit mode it
 * merges the notes in, either as extra entries or as notes attached to rows. Saving or updating a
 * slot settles its SubjectTemplate first, so the template id is known before the subject row is
 * written.
 */
package com.evveza.timetable.content;

import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.evveza.timetable.prefs.PrefCommon;
import com.evveza.timetable.prefs.PrefWeekCycles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

@Entity(tableName = "subject_table")
public class Subject implements Serializable {
    /**
     * Room assigns the id on insert while it is 0. Inserts use REPLACE, so saving with an id
     * already in the table overwrites that row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private int dayOfWeek;
    private int weekCycleNum;
    private int subjectTemplateId;
    private boolean showOrderNumber;
    /**
     * Every new instance starts with a fresh random value. For slots with a positive template id,
     * GetSubjectsTask matches notes to the slot by this value, and setToEmptySubjectTemplate sets
     * it to NULL.
     */
    private String UUId = UUID.randomUUID().toString();
    //Time
    private int startHour;
    private int startMinute;
    private int duration;
    private int endHour;
    private int endMinute;
    /**
     * Stays -1 until setOrderNum is called.
     */
    private int orderNum = -1;
    //UI
    @Ignore
    private transient View itemView;
    //Content
    private String subjectName = null;
    private String room = null;
    private String teacher = null;
    private String extraInfo1 = null;
    private String extraInfo2 = null;
    /**
     * When a row is loaded by getSubjects, this field and subjectName come from the joined
     * template row. Once the template is gone they read 0 and NULL (see the DAO query).
     */
    private int colorIndex;
    /**
     * Not stored. GetSubjectsTask fills it with the notes matched to this slot, and getNoteEntries
     * returns this same list, not a copy.
     */
    @Ignore
    private final ArrayList<Note> noteEntries = new ArrayList<>();
    //Helper variables - these vars are not saved into DB
    @Ignore
    private SubjectTemplate st;

    public Subject() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setDayOfWeek(int day) {
        dayOfWeek = day;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setWeekCycleNum(int weekCycleNum) {
        this.weekCycleNum = weekCycleNum;
    }

    public int getWeekCycleNum() {
        return weekCycleNum;
    }

    public void setSubjectTemplateId(int subjectTemplateId) {
        this.subjectTemplateId = subjectTemplateId;
    }

    public int getSubjectTemplateId() {
        return subjectTemplateId;
    }

    public void setShowOrderNumber(boolean showOrderNumber) {
        this.showOrderNumber = showOrderNumber;
    }

    public boolean getShowOrderNumber() {
        return showOrderNumber;
    }


    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The two special ids are tested before the sign tests, so an ad or daily-note id is reported
     * as that type whatever its sign. Otherwise a positive id gives school, a negative id
     * personal, and 0 empty.
     */
    public int getSubjectType() {
        if (subjectTemplateId == SubjectTemplate.TYPE_AD_ID) {
            return SubjectTemplate.TYPE_AD;
        } else if (subjectTemplateId == SubjectTemplate.TYPE_DAILY_NOTE) {
            return SubjectTemplate.TYPE_DAILY_NOTE;
        } else if (subjectTemplateId > 0) {
            return SubjectTemplate.TYPE_SCHOOL;
        } else if (subjectTemplateId < 0) {
            return SubjectTemplate.TYPE_PERSONAL;
        }
        return SubjectTemplate.TYPE_EMPTY;
    }

    /**
     * Keeps the template for save and update. A null template is stored, but subjectTemplateId
     * keeps its current value.
     */
    public void setSubjectTemplate(SubjectTemplate st) {
        this.st = st;
        if (st != null)
            setSubjectTemplateId(st.getId());
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setUUId(String UUId) {
        this.UUId = UUId;
    }

    public String getUUId() {
        return UUId;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoom() {
        return room;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setExtraInfo1(String information) {
        this.extraInfo1 = information;
    }

    public String getExtraInfo1() {
        return extraInfo1;
    }

    public void setExtraInfo2(String information) {
        this.extraInfo2 = information;
    }

    public String getExtraInfo2() {
        return extraInfo2;
    }

    public void addNote(Note note) {
        noteEntries.add(note);
    }

    public ArrayList<Note> getNoteEntries() {
        return noteEntries;
    }

    /**
     * Runs the delete in the background with no callback, so the caller is not told when the row
     * is gone.
     */
    public void delete() {
        new DeleteSubjectAsyncTask(this).execute();
    }
    //Static methods
    public static void getSubjects(Calendar day, int weekCycleNum, SubjectResultSet subjectsData) {
        // Notes for the date are fetched first. The day of week is read from the Calendar only
        // when they arrive, so the caller should not change it until then. Calendar numbers days
        // from Sunday = 1 to Saturday = 7, and that number is compared with the stored dayOfWeek.
        Note.getByDate(day.getTime(), new Note.NoteResultSet() {
            @Override
            public void notes(List<Note> noteList) {
                new GetSubjectsTask(day.get(Calendar.DAY_OF_WEEK), weekCycleNum, noteList, subjectsData).execute();
            }
        });
    }

    public static void getSchoolSubjects(SubjectResultSet subjectResultSet) {
        new GetSchoolSubjectsTask(subjectResultSet).execute();
    }

    public static void getDayOfWeekAndWeekCycleNumList(int subjectTemplateId, DayOfWeekAndWeekCycleNumResultSet dayOfWeekAndWeekCycleNumResultSet) {
        new DayOfWeekAndWeekCycleNumTask(subjectTemplateId, dayOfWeekAndWeekCycleNumResultSet).execute();
    }

    /**
     * The DAO uses an inner join, so a slot whose template row is missing is not found and the
     * list comes back empty.
     */
    public static void getSubjectByUUId(String UUId, SubjectResultSet subjectResultSet) {
        new GetSubjectByUUIdTask(UUId, subjectResultSet).execute();
    }

    public static void getSubjectsCount(SubjectsCount subjectsCount) {
        new GetSubjectsCountTask(subjectsCount).execute();
    }

    /**
     * Writes the rows exactly as given. Unlike the instance save, it does not touch their
     * templates.
     */
    public static void save(List<Subject> subjectList, FinishListener finishListener) {
        new SaveSubjectListTask(subjectList, finishListener).execute();
    }

    public static void deleteAllSubjects(FinishListener finishListener) {
        new DeleteAllSubjects(finishListener, false).execute();
    }

    public static void deleteSchoolSubjects(FinishListener finishListener) {
        new DeleteAllSubjects(finishListener, true).execute();
    }

    /**
     * setSubjectTemplate must be called first, because st is dereferenced at once. A template with
     * id 0 is inserted first and its new id copied here before the subject row is inserted.
     * Otherwise the template's color is written first and the row inserted after it.
     */
    public void save(FinishListener finishListener) {
        if (st.getId() == 0) {
            st.saveNew(new FinishListener() {
                @Override
                public void finished() {
                    // Must run before SaveSubjectTask, or the row would be stored with the
                    // template id it had before.
                    setSubjectTemplateId(st.getId());
                    new SaveSubjectTask(Subject.this, finishListener).execute();
                }
            });
        } else {
            st.updateColorIndex(new FinishListener() {
                @Override
                public void finished() {
                    new SaveSubjectTask(Subject.this, finishListener).execute();
                }
            });
        }
    }

    /**
     * A type below TYPE_EMPTY reuses the template that has this slot's name, or creates one. Any
     * other type swaps in an empty template built with a null name and color index -1. Either way
     * the existing row is then updated, not inserted.
     */
    public void update(int subjectType, FinishListener finishListener) {
        if (subjectType < SubjectTemplate.TYPE_EMPTY) {
            SubjectTemplate.getSubjectTemplateByName(getSubjectName(), new SubjectTemplate.SubjectTemplateResult() {
                @Override
                public void subjectTemplate(SubjectTemplate subjectTemplate) {
                    if (subjectTemplate == null) {
                        Subject.this.makeNewSubjectTemplate(subjectType, finishListener);
                    } else {
                        // A template found by name takes this slot's color. The subject update is
                        // started straight after, with no callback in between.
                        if (Subject.this.getColorIndex() != subjectTemplate.getColorIndex()) {
                            subjectTemplate.setColorIndex(Subject.this.getColorIndex());
                            subjectTemplate.updateColorIndex(null);
                        }
                        Subject.this.setSubjectTemplate(subjectTemplate);
                        Subject.this.update(finishListener);
                    }
                }
            });
        } else {
            final SubjectTemplate st = SubjectTemplate.initSubjectTemplate(
                    SubjectTemplate.TYPE_EMPTY, null, -1);
            st.setEmpty(true);
            setSubjectTemplate(st);
            update(finishListener);
        }
    }

    /**
     * Rewrites every row that used the old template into an empty slot: template id 0, content and
     * color cleared, UUId set to NULL.
     */
    public static void changeSubjectTemplateToEmpty(int oldSubjectTemplateId, FinishListener finishListener) {
        new SetEmptySubjectTemplate(oldSubjectTemplateId, finishListener).execute();
    }

    /**
     * Reached only when no template has the slot's name. The new template is saved first so its
     * generated id exists before setSubjectTemplate copies it and the row is updated.
     */
    private void makeNewSubjectTemplate(int subjectType, FinishListener finishListener) {
        final SubjectTemplate st = SubjectTemplate.initSubjectTemplate(
                subjectType, getSubjectName(), getColorIndex());
        st.saveNew(new FinishListener() {
            @Override
            public void finished() {
                Subject.this.setSubjectTemplate(st);
                Subject.this.update(finishListener);
            }
        });
    }

    private void update(FinishListener finishListener) {
        new UpdateSubjectTask(this, finishListener).execute();
    }
    //Async tasks
    private static class DeleteSubjectAsyncTask extends AsyncTask<Void, Void, Void> {
        private final Subject subject;

        DeleteSubjectAsyncTask(Subject subject) {
            this.subject = subject;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Room's @Delete matches by primary key, so only this slot's id decides which row
            // goes.
            DBClient.getInstance().getAppDB().subjectDAO().delete(subject);
            return null;
        }
    }

    /**
     * The listener runs on the main thread after the write and must not be null, as it is called
     * without a check; the same holds for the other tasks that take one.
     */
    private static class UpdateSubjectTask extends AsyncTask<Void, Void, Void> {
        private final Subject subject;
        private final FinishListener finishListener;

        private UpdateSubjectTask(Subject subject, FinishListener finishListener) {
            this.subject = subject;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().subjectDAO().update(subject);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishListener.finished();
        }
    }

    private static class SaveSubjectTask extends AsyncTask<Void, Void, Void> {
        private final Subject subject;
        private final FinishListener finishListener;

        private SaveSubjectTask(Subject subject, FinishListener finishListener) {
            this.subject = subject;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With REPLACE, an existing row with the same id is overwritten rather than rejected.
            DBClient.getInstance().getAppDB().subjectDAO().insert(subject);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishListener.finished();
        }
    }

    /**
     * Loads one day's rows for a week cycle and, outside edit mode, merges the date's notes into
     * them. Matched notes are removed from noteList, and notes that fit no entry are dropped.
     */
    private static class GetSubjectsTask extends AsyncTask<Void, Void, List<Subject>> {

        private final int dayOfWeek;
        private final int weekCycleNum;
        private final List<Note> noteList;
        private final SubjectResultSet subjectResultSet;

        private GetSubjectsTask(int dayOfWeek, int weekCycleNum, List<Note> noteList, SubjectResultSet subjectResultSet) {
            this.dayOfWeek = dayOfWeek;
            this.weekCycleNum = weekCycleNum;
            this.noteList = noteList;
            this.subjectResultSet = subjectResultSet;
        }

        @Override
        protected List<Subject> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().subjectDAO().getSubjects(dayOfWeek, weekCycleNum);
        }

        @Override
        protected void onPostExecute(List<Subject> subjectList) {
            // In edit mode, or when the date has no notes, the rows are passed on as the DAO
            // returned them.
            if (!PrefCommon.getInstance().isEditMode() && noteList.size() > 0) {
                Note note;
                //1. Notes without a subject become additional-note entries at the top
                while ((note = getNoteForSubject(null, 0, noteList)) != null) {
                    // Template id 0 here means the note belongs to no slot. Each entry is put at
                    // index 0, so they end up above the rows in reverse order: notes A then B give
                    // B, A, then the rows.
                    Subject subject = new Subject();
                    // This entry is not a subject row. Its id and UUId come from the note, and
                    // only the TYPE_DAILY_NOTE template id marks it.
                    subject.setId(note.getId());
                    subject.setSubjectTemplateId(SubjectTemplate.TYPE_DAILY_NOTE);
                    subject.setSubjectName(note.getNote());
                    subject.setUUId(note.getNoteUUId());
                    subjectList.add(0, subject);
                }
                //2. Add subject notes
                for (Subject s : subjectList) {
                    // The list now also holds the daily-note entries from step 1, so they are
                    // walked too. For a positive template id a note must also carry this slot's
                    // UUId, and that UUId must not be null because it is dereferenced. For 0 or
                    // negative ids any note with the same template id fits, so the first such slot
                    // takes them all: of two personal slots sharing template -3, the second gets
                    // none.
                    while ((note = getNoteForSubject(s.getUUId(), s.getSubjectTemplateId(), noteList)) != null) {
                        s.addNote(note);
                    }
                }
            }
            subjectResultSet.subjects(subjectList);
        }

        /**
         * Returns the first note that fits and removes it from the list, so repeated calls yield
         * each fit once; returns null when none is left. subjectUUId is read only for a positive
         * template id, which is why step 1 can pass null.
         */
        @Nullable
        private Note getNoteForSubject(String subjectUUId, int subjectTemplateId, List<Note> noteList) {
            ListIterator<Note> noteListIterator = noteList.listIterator();
            Note note;
            while (noteListIterator.hasNext()) {
                note = noteListIterator.next();
                if (note.getSubjectTemplateId() == subjectTemplateId) {
                    if (subjectTemplateId > 0) {
                        if (subjectUUId.equals(note.getSubjectUUId())) {
                            noteListIterator.remove();
                            return note;
                        }
                    } else {
                        noteListIterator.remove();
                        return note;
                    }
                }
            }
            return null;
        }
    }

    private static class GetSubjectByUUIdTask extends AsyncTask<Void, Void, List<Subject>> {
        private final String UUId;
        private final SubjectResultSet subjectResultSet;

        private GetSubjectByUUIdTask(String UUId, SubjectResultSet subjectResultSet) {
            this.UUId = UUId;
            this.subjectResultSet = subjectResultSet;
        }

        @Override
        protected List<Subject> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().subjectDAO().getSubjectByUUId(UUId);
        }

        @Override
        protected void onPostExecute(List<Subject> subjectList) {
            subjectResultSet.subjects(subjectList);
        }
    }

    /**
     * Counts every row of the table, empty slots included.
     */
    private static class GetSubjectsCountTask extends AsyncTask<Void, Void, Integer> {
        private final SubjectsCount subjectsCount;

        private GetSubjectsCountTask(SubjectsCount subjectsCount) {
            this.subjectsCount = subjectsCount;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().subjectDAO().getSubjectsCount();
        }

        @Override
        protected void onPostExecute(Integer count) {
            subjectsCount.result(count);
        }
    }

    /**
     * Inserts the whole list in one DAO call with REPLACE, so rows whose ids are already in the
     * table are overwritten.
     */
    private static class SaveSubjectListTask extends AsyncTask<Void, Void, Void> {
        private final List<Subject> subjects;
        private final FinishListener finishListener;

        private SaveSubjectListTask(List<Subject> subjectList, FinishListener finishListener) {
            subjects = subjectList;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().subjectDAO().insert(subjects);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishListener.finished();
        }
    }

    private static class SetEmptySubjectTemplate extends AsyncTask<Void, Void, Void> {
        private final int oldSubjectTemplateId;
        private final FinishListener finishListener;

        private SetEmptySubjectTemplate(int oldSubjectTemplateId, FinishListener finishListener) {
            this.oldSubjectTemplateId = oldSubjectTemplateId;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().subjectDAO().setToEmptySubjectTemplate(oldSubjectTemplateId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishListener.finished();
        }
    }

    /**
     * Lists the distinct day and week-cycle pairs where a template is used, skipping cycles above
     * the active week count read from preferences on the background thread. Rows are ordered by
     * cycle, then by (dayOfWeek + 5) % 7, which maps Monday 2 to 0 and Sunday 1 to 6, so Monday
     * comes first.
     */
    private static class DayOfWeekAndWeekCycleNumTask extends AsyncTask<Void, Void, List<DayOfWeekAndWeekCycleNum>> {

        private final int subjectTemplateId;
        private final DayOfWeekAndWeekCycleNumResultSet dayOfWeekAndWeekCycleNumResultSet;

        private DayOfWeekAndWeekCycleNumTask(int subjectTemplateId, DayOfWeekAndWeekCycleNumResultSet
                dayOfWeekAndWeekCycleNumResultSet) {
            this.subjectTemplateId = subjectTemplateId;
            this.dayOfWeekAndWeekCycleNumResultSet = dayOfWeekAndWeekCycleNumResultSet;
        }

        @Override
        protected List<DayOfWeekAndWeekCycleNum> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().subjectDAO().getDayOfWeekAndWeekCycleNum(
                    subjectTemplateId, PrefWeekCycles.getInstance().getActiveWeekCount());
        }

        @Override
        protected void onPostExecute(List<DayOfWeekAndWeekCycleNum> dayOfWeekAndWeekCycleNumList) {
            dayOfWeekAndWeekCycleNumResultSet.resultSet(dayOfWeekAndWeekCycleNumList);
        }
    }

    private static class GetSchoolSubjectsTask extends AsyncTask<Void, Void, List<Subject>> {
        private final SubjectResultSet subjectResultSet;

        private GetSchoolSubjectsTask(SubjectResultSet subjectResultSet) {
            this.subjectResultSet = subjectResultSet;
        }

        @Override
        protected List<Subject> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().subjectDAO().getSchoolSubjects();
        }

        @Override
        protected void onPostExecute(List<Subject> subjectList) {
            subjectResultSet.subjects(subjectList);
        }
    }

    private static class DeleteAllSubjects extends AsyncTask<Void, Void, Void> {
        private final FinishListener finishListener;
        private final boolean schoolOnly;

        private DeleteAllSubjects(FinishListener finishListener, boolean schoolOnly) {
            this.finishListener = finishListener;
            this.schoolOnly = schoolOnly;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // One task serves both delete methods. With the flag set, only rows with a positive
            // template id go and empty and personal slots stay; without it the table is cleared.
            if (schoolOnly) {
                DBClient.getInstance().getAppDB().subjectDAO().deleteSchoolSubjects();
            } else {
                DBClient.getInstance().getAppDB().subjectDAO().deleteSubjectTable();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishListener.finished();
        }
    }

    /**
     * One result row of getDayOfWeekAndWeekCycleNum. dayOfWeek uses the same Calendar numbering as
     * the stored slots.
     */
    public static class DayOfWeekAndWeekCycleNum {
        public final int dayOfWeek;
        public final int weekCycleNum;

        public DayOfWeekAndWeekCycleNum(int dayOfWeek, int weekCycleNum) {
            this.dayOfWeek = dayOfWeek;
            this.weekCycleNum = weekCycleNum;
        }
    }

    /**
     * Called on the main thread with the query result, which may be an empty list.
     */
    public interface SubjectResultSet {
        void subjects(List<Subject> subjectList);
    }

    public interface SubjectsCount {
        void result(int count);
    }

    /**
     * Called on the main thread with the pairs in the DAO's order: by week cycle, then Monday
     * first.
     */
    public interface DayOfWeekAndWeekCycleNumResultSet {
        void resultSet(List<DayOfWeekAndWeekCycleNum> dayOfWeekAndWeekCycleNumList);
    }
}
