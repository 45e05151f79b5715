/*
 * Room queries for the subject_templates table, where the sign of the id splits school templates
 * (positive) from personal and empty ones.
 */
package com.evveza.timetable.content;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class SubjectTemplateDAO
{
	@Query("SELECT * FROM subject_templates ORDER BY id ASC")
	abstract LiveData<List<SubjectTemplate>> getAll();

	/**
	 * Searches only school templates, and with no ORDER BY the row picked when names repeat is not
	 * fixed.
	 */
	@Query("SELECT * FROM subject_templates WHERE subjectName = :subjectName AND id > 0 LIMIT 1")
	public abstract SubjectTemplate getBySubjectName(String subjectName);

	/**
	 * Largest positive id; findMinId below gives the smallest negative one.
	 */
	@Query("SELECT id FROM subject_templates WHERE id > 0 ORDER BY id DESC LIMIT 1")
	abstract int findMaxId();

	@Query("SELECT id FROM subject_templates WHERE id < 0 ORDER BY id ASC LIMIT 1")
	abstract int findMinId();

	@Query("UPDATE subject_templates SET colorIndex = :colorIndex WHERE id = :id")
	abstract void updateColorIndex(int id, int colorIndex);

	@Query("UPDATE subject_templates SET subjectName = :newName WHERE id = :id")
	abstract void updateName(int id, String newName);

	/**
	 * Changes the primary key in place; subjects and notes that point at the old id are updated
	 * separately by the caller.
	 */
	@Query("UPDATE subject_templates SET id = :newId WHERE id = :oldId")
	abstract void updateId(int newId, int oldId);

	/**
	 * Any positive id counts as school, including the reserved ad and daily-note ids.
	 */
	@Query("DELETE FROM subject_templates WHERE id > 0")
	abstract void deleteSchoolSubjectTemplates();

	@Query("SELECT * FROM subject_templates WHERE id > 0 ORDER BY id ASC")
	abstract List<SubjectTemplate> getSchoolSubjectTemplates();

	/**
	 * REPLACE means a row with the same id is replaced, not rejected.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract void insert(List<SubjectTemplate> subjectTemplates);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract void insert(SubjectTemplate subjectTemplate);

	@Delete
	abstract void delete(SubjectTemplate subjectTemplate);
}
