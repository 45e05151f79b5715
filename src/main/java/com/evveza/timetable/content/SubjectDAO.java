package com.evveza.timetable.content;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface SubjectDAO {
    /**
     * LEFT JOIN keeps subjects without a matching template. Rows come back sorted by start time,
     * and the caller later puts note entries above them. Where a name is in both tables the last
     * column of it is read: subjectName and colorIndex come from the template (NULL and 0 once
     * it is gone), and the trailing subject_table.id keeps the subject's own row id.
     */
    @Query("SELECT *, subject_table.id AS id FROM subject_table " +
            "LEFT OUTER JOIN subject_templates on subject_table.subjectTemplateId = subject_templates.id " +
            "WHERE dayOfWeek=:day AND weekCycleNum=:weekCycleNum ORDER BY startHour ASC, startMinute ASC")
    List<Subject> getSubjects(int day, int weekCycleNum);

    /**
     * School subjects: those whose template id is positive (TYPE_SCHOOL).
     */
    @Query("SELECT * FROM subject_table WHERE subjectTemplateId > 0")
    List<Subject> getSchoolSubjects();

    /**
     * The subject's slots in the order of the weeks, Monday first: SubjectDateListAdapter walks
     * them round in this order.
     */
    @Query("SELECT DISTINCT dayOfWeek, weekCycleNum FROM subject_table WHERE subjectTemplateId=:subjectTemplateId AND weekCycleNum <= :activeWeekCycleNum " +
            "ORDER BY weekCycleNum, (dayOfWeek + 5) % 7")
    List<Subject.DayOfWeekAndWeekCycleNum> getDayOfWeekAndWeekCycleNum(int subjectTemplateId, int activeWeekCycleNum);

    @Query("SELECT count(*) FROM subject_table")
    int getSubjectsCount();

    /**
     * INNER JOIN drops a subject whose template row is missing, so the list can be empty.
     */
    @Query("SELECT *, subject_table.id AS id FROM subject_table INNER JOIN subject_templates " +
            "ON subject_table.subjectTemplateId = subject_templates.id WHERE UUId=:UUId")
    List<Subject> getSubjectByUUId(String UUId);

    /**
     * REPLACE overwrites a row with the same primary key, and id 0 gets a generated one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Subject subject);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Subject> subjectList);

    @Update
    void update(Subject subject);

    @Delete
    void delete(Subject subject);

    @Query("DELETE FROM subject_table")
    void deleteSubjectTable();

    @Query("DELETE FROM subject_table WHERE subjectTemplateId > 0")
    void deleteSchoolSubjects();

    /**
     * Clears the content, sets the template id to 0 (the empty template) and UUId to NULL, so
     * these rows then have type 2 (empty) and notes can no longer find them by UUId.
     */
    @Query("UPDATE subject_table SET subjectTemplateId=0, subjectName=NULL, room=NULL, teacher=NULL, extraInfo1=NULL, extraInfo2=NULL, colorIndex=0, UUId=NULL " +
            "WHERE subjectTemplateId=:oldSubjectTemplateId")
    void setToEmptySubjectTemplate(int oldSubjectTemplateId);

    @Query("UPDATE subject_table SET subjectTemplateId = :newId WHERE subjectTemplateId = :oldId")
    void updateNewSubjectTemplateId(int newId, int oldId);
}
