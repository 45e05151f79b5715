/*
 * Room database listing five entity tables at schema version 6, with converters for column types
 * Room cannot store directly. Room supplies the implementations of the abstract DAO accessors.
 */
package com.evveza.timetable.content;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = {Note.class, SubjectTemplate.class, Subject.class, GroupInfo.class, GroupMember.class}, version = 6)
@TypeConverters({Converters.class, UUIDConverter.class}) public abstract class AppDB extends RoomDatabase {
    public abstract NoteDAO noteDAO();
    public abstract SubjectTemplateDAO subjectTemplateDAO();
    public abstract SubjectDAO subjectDAO();
    public abstract GroupInfoDAO groupInfoDAO();
    public abstract GroupMemberDAO groupMemberDAO();
}
