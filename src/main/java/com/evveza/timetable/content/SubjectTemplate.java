/*
 * Stores subject templates in Room and runs every database read and write on an AsyncTask. The id
 * carries the kind: positive ids are school templates, negative ids personal ones, 0 the empty
 * template, and two reserved ids map to the ad and daily-note types. New ids come from the table's
 * current largest or smallest id, pushed one step further from zero by nextId before the insert or
 * id change runs. Most tasks report back through a listener in onPostExecute, so callers should
 * wait for it before reading the stored state.
 */
package com.evveza.timetable.content;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.List;

@Entity(tableName = "subject_templates")
public class SubjectTemplate
{
	// first color index set on this template; negative until one is set
	@Ignore
	private int oldColorIndex = -1;

	/**
	 * Types live only in memory; setId turns the reserved ids 77777 and 77714 into TYPE_AD and
	 * TYPE_DAILY_NOTE.
	 */
	public static final int TYPE_SCHOOL = 0;
	public static final int TYPE_PERSONAL = 1;
	public static final int TYPE_EMPTY = 2;
	public static final int TYPE_AD = 3;
	public static final int TYPE_DAILY_NOTE = 77714;
	public static final int TYPE_AD_ID = 77777;

	@PrimaryKey
	private int id;
	private String subjectName;
	private int colorIndex;
	/**
	 * The type, both aux texts and the empty flag are not stored, so a loaded row only gets the
	 * type that setId works out from its id.
	 */
	@Ignore
	private int type;
	@Ignore
	private String auxText1;
	@Ignore
	private String auxText2;
	@Ignore
	private boolean empty;

	public void setId(int id)
	{
		this.id = id;
		// The reserved ids are checked first because they are positive and would otherwise count
		// as school: id 5 gives TYPE_SCHOOL, -3 gives TYPE_PERSONAL and 0 gives TYPE_EMPTY.
		if (id == TYPE_AD_ID)
			this.type = TYPE_AD;
		else if (id == TYPE_DAILY_NOTE)
			this.type = TYPE_DAILY_NOTE;
		else if (id > 0)
			this.type = TYPE_SCHOOL;
		else if (id < 0)
			this.type = TYPE_PERSONAL;
		else
			this.type = TYPE_EMPTY;
	}

	public int getId()
	{
		return id;
	}

	public void setSubjectName(String subjectName)
	{
		this.subjectName = subjectName;
	}

	public String getSubjectName()
	{
		return subjectName;
	}

	public void setColorIndex(int colorIndex)
	{
		// Only the first call records a value, so later colour changes keep the starting index
		// until updateColorIndex resets it.
		if (this.oldColorIndex < 0)
			this.oldColorIndex = colorIndex;

		this.colorIndex = colorIndex;
	}

	public int getColorIndex()
	{
		return colorIndex;
	}

	public int getOldColorIndex()
	{
		return oldColorIndex;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public void setAuxText1(String auxText1)
	{
		this.auxText1 = auxText1;
	}

	public String getAuxText1()
	{
		return auxText1;
	}

	public void setAuxText2(String auxText2)
	{
		this.auxText2 = auxText2;
	}

	public String getAuxText2()
	{
		return auxText2;
	}

	public void setEmpty(boolean empty)
	{
		this.empty = empty;
		// Only the id is cleared here; setId is not called, so the type stays as it was.
		if (empty)
			this.id = 0;
	}

	public boolean isEmpty()
	{
		return empty;
	}

	public static SubjectTemplate initSubjectTemplate(int type, String subjectName, int colorIndex)
	{
		SubjectTemplate subjectTemplate = new SubjectTemplate();
		// setId(0) sets TYPE_EMPTY, which the next line then overrides with the caller's type.
		subjectTemplate.setId(0);
		subjectTemplate.setType(type);
		subjectTemplate.setSubjectName(subjectName);
		subjectTemplate.setColorIndex(colorIndex);
		// This overrides the value setColorIndex just recorded with its negative, e.g. 4 becomes
		// -4, so the next setColorIndex records again; with index 0 it stays 0 and later changes
		// are not recorded.
		subjectTemplate.oldColorIndex = -colorIndex;

		return subjectTemplate;
	}

	public static void getSubjectTemplateByName(String subjectName, SubjectTemplateResult subjectTemplateResult)
	{
		new SubjectTemplateByNameAsyncTask(subjectName, subjectTemplateResult).execute();
	}

	public void saveNew(FinishListener finishListener)
	{
		// A non-empty template gets a fresh id before the insert, while an empty one is saved at
		// id 0 with colour 19 and, through REPLACE, overwrites any row already there.
		if (!isEmpty())
		{
			// The callback runs after the lookup finishes, and setIdAndSave then steps past the id
			// it returned.
			new GetSubjectTemplateIdTask(type, newId -> setIdAndSave(newId, finishListener)).execute();
		} else
		{
			this.setColorIndex(19);
			new SaveSubjectTemplateTask(this, finishListener).execute();
		}
	}

	public static void deleteSchoolSubjectTemplates(FinishListener finishListener)
	{
		new DeleteSchoolSubjectTemplatesTask(finishListener).execute();
	}

	public static void save(List<SubjectTemplate> subjectTemplates, FinishListener finishListener)
	{
		new SaveSubjectTemplateListTask(subjectTemplates, finishListener).execute();
	}

	public void updateColorIndex(FinishListener finishListener)
	{
		// The task captures id and colorIndex now, and oldColorIndex is reset straight away, not
		// when the write ends.
		new UpdateColorIndexTask(id, colorIndex, finishListener).execute();
		oldColorIndex = -1;
	}

	public void updateName(String subjectName)
	{
		new UpdateNameTask(id, subjectName).execute();
	}

	public void changeType(int newType)
	{
		// The old id is kept before it is replaced so UpdateIdTask can find the rows to move.
		int oldId = id;
		setType(newType);

		// The lookup uses the new type, so a school template gets the largest id plus one and any
		// other type the smallest id minus one.
		new GetSubjectTemplateIdTask(type, newId -> setNewIdAndUpdate(newId, oldId)).execute();
	}

	public void delete()
	{
		// The steps are chained: first the id-0 template is written, then subjects of this id are
		// moved to empty by Subject.changeSubjectTemplateToEmpty, and only then is this row
		// deleted.
		makeEmpty(new FinishListener()
		{
			@Override
			public void finished()
			{
				Subject.changeSubjectTemplateToEmpty(id, new FinishListener()
				{
					@Override
					public void finished()
					{
						new DeleteSubjectTemplateAsyncTask(SubjectTemplate.this).execute();
					}
				});
			}
		});
	}

	private void makeEmpty(FinishListener finishListener)
	{
		// A separate object is built so this template keeps its id for the steps that follow.
		SubjectTemplate subjectTemplate = new SubjectTemplate();
		subjectTemplate.setId(0);
		subjectTemplate.setSubjectName("");
		subjectTemplate.setColorIndex(19);

		new SaveSubjectTemplateTask(subjectTemplate, finishListener).execute();
	}

	private void setIdAndSave(int newId, FinishListener finishListener)
	{
		id = newId;
		nextId();
		new SaveSubjectTemplateTask(this, finishListener).execute();
	}

	private void setNewIdAndUpdate(int newId, int oldId)
	{
		id = newId;
		nextId();
		new UpdateIdTask(id, oldId).execute();
	}

	private void nextId()
	{
		// For example, a largest school id of 7 becomes 8, and a smallest personal id of -3
		// becomes -4. A lookup result of 0 means none was found, so a school template starts at 1
		// and any other at -1.
		if (id > 0)
			id++;
		else if (id < 0)
			id--;
		else if (type == TYPE_SCHOOL)
			id = 1;
		else
			id = -1;
		// Sets the type again from the new id's sign.
		setId(id);
	}

	@NonNull
	@Override
	public String toString()
	{
		return "id=" + id + " name=" + subjectName + " colorIndex=" + colorIndex + " type=" + getType() + " empty=" + isEmpty();
	}

	public static void getSchoolSubjectTemplates(SubjectTemplateResultSet subjectTemplateResultSet)
	{
		new GetSchoolSubjectTemplatesTask(subjectTemplateResultSet).execute();
	}

	/**
	 * Inserts with REPLACE, so an existing row with the same id is overwritten; the listener may
	 * be null.
	 */
	private static class SaveSubjectTemplateTask extends AsyncTask<Void, Void, Void>
	{
		private final SubjectTemplate subjectTemplate;
		private final FinishListener finishListener;

		private SaveSubjectTemplateTask(SubjectTemplate subjectTemplate, FinishListener finishListener)
		{
			this.subjectTemplate = subjectTemplate;
			this.finishListener = finishListener;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			DBClient.getInstance().getAppDB().subjectTemplateDAO().insert(subjectTemplate);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			if (finishListener != null)
				finishListener.finished();
		}
	}

	private static class GetSubjectTemplateIdTask extends AsyncTask<Void, Void, Integer>
	{
		private final int stType;
		private final Response response;

		private GetSubjectTemplateIdTask(int stType, Response response)
		{
			this.stType = stType;
			this.response = response;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			SubjectTemplateDAO subjectTemplateDAO = DBClient.getInstance().getAppDB().subjectTemplateDAO();
			int id;
			// The result is the current extreme id, not the next one. It is clamped so a school
			// result is never negative and any other never positive.
			if (stType == TYPE_SCHOOL)
			{
				id = subjectTemplateDAO.findMaxId();
				if (id < 0)
					id = 0;
			} else
			{
				id = subjectTemplateDAO.findMinId();
				if (id > 0)
					id = 0;
			}
			return id;
		}

		@Override
		protected void onPostExecute(Integer id)
		{
			response.newId(id);
		}

		interface Response
		{
			void newId(int id);
		}
	}

	/**
	 * Room gives null when no school template has the name, and the callback receives that null.
	 */
	private static class SubjectTemplateByNameAsyncTask extends AsyncTask<Void, Void, SubjectTemplate>
	{
		private final String subjectName;
		private final SubjectTemplateResult subjectTemplateResult;

		private SubjectTemplateByNameAsyncTask(String subjectName, SubjectTemplateResult subjectTemplateResult)
		{
			this.subjectName = subjectName;
			this.subjectTemplateResult = subjectTemplateResult;
		}

		@Override
		protected SubjectTemplate doInBackground(Void... params)
		{
			return DBClient.getInstance().getAppDB().subjectTemplateDAO().getBySubjectName(subjectName);
		}

		@Override
		protected void onPostExecute(SubjectTemplate subjectTemplate)
		{
			subjectTemplateResult.subjectTemplate(subjectTemplate);
		}
	}

	/**
	 * Removes the row by its primary key; it has no callback.
	 */
	private static class DeleteSubjectTemplateAsyncTask extends AsyncTask<Void, Void, Void>
	{
		private final SubjectTemplate st;

		DeleteSubjectTemplateAsyncTask(SubjectTemplate st)
		{
			this.st = st;
		}

		@Override
		protected Void doInBackground(final Void... params)
		{
			DBClient.getInstance().getAppDB().subjectTemplateDAO().delete(st);
			return null;
		}
	}

	private static class UpdateColorIndexTask extends AsyncTask<Void, Void, Void>
	{
		private final int id;
		private final int colorIndex;
		private final FinishListener finishListener;

		private UpdateColorIndexTask(int id, int colorIndex, FinishListener finishListener)
		{
			this.id = id;
			this.colorIndex = colorIndex;
			this.finishListener = finishListener;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			DBClient.getInstance().getAppDB().subjectTemplateDAO().updateColorIndex(id, colorIndex);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			if (finishListener != null)
				finishListener.finished();
		}
	}

	private static class UpdateNameTask extends AsyncTask<Void, Void, Void>
	{
		private final int id;
		private final String newName;

		private UpdateNameTask(int id, String newName)
		{
			this.id = id;
			this.newName = newName;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			DBClient.getInstance().getAppDB().subjectTemplateDAO().updateName(id, newName);
			return null;
		}
	}

	private static class UpdateIdTask extends AsyncTask<Void, Void, Void>
	{
		private final int newId;
		private final int oldId;

		private UpdateIdTask(int newId, int oldId)
		{
			this.newId = newId;
			this.oldId = oldId;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The subjects and notes are moved to the new id as well, so they keep pointing at this template.
			DBClient.getInstance().getAppDB().subjectTemplateDAO().updateId(newId, oldId);
			DBClient.getInstance().getAppDB().subjectDAO().updateNewSubjectTemplateId(newId, oldId);
			DBClient.getInstance().getAppDB().noteDAO().updateNewSubjectTemplateId(newId, oldId);
			return null;
		}
	}

	/**
	 * Delivers only templates with positive ids, in ascending id order.
	 */
	private static class GetSchoolSubjectTemplatesTask extends AsyncTask<Void, Void, List<SubjectTemplate>>
	{
		private final SubjectTemplateResultSet subjectTemplateResultSet;

		private GetSchoolSubjectTemplatesTask(SubjectTemplateResultSet subjectTemplateResultSet)
		{
			this.subjectTemplateResultSet = subjectTemplateResultSet;
		}

		@Override
		protected List<SubjectTemplate> doInBackground(Void... params)
		{
			return DBClient.getInstance().getAppDB().subjectTemplateDAO().getSchoolSubjectTemplates();
		}

		@Override
		protected void onPostExecute(List<SubjectTemplate> subjectTemplates)
		{
			subjectTemplateResultSet.subjectTemplates(subjectTemplates);
		}
	}

	private static class SaveSubjectTemplateListTask extends AsyncTask<Void, Void, Void>
	{
		private final List<SubjectTemplate> subjectTemplates;
		private final FinishListener finishListener;

		private SaveSubjectTemplateListTask(List<SubjectTemplate> subjectTemplates, FinishListener finishListener)
		{
			this.subjectTemplates = subjectTemplates;
			this.finishListener = finishListener;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			DBClient.getInstance().getAppDB().subjectTemplateDAO().insert(subjectTemplates);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			// Unlike the single save, this calls the listener without a null check, so a listener
			// must be passed.
			finishListener.finished();
		}
	}

	private static class DeleteSchoolSubjectTemplatesTask extends AsyncTask<Void, Void, Void>
	{
		private final FinishListener finishListener;

		private DeleteSchoolSubjectTemplatesTask(FinishListener finishListener)
		{
			this.finishListener = finishListener;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			DBClient.getInstance().getAppDB().subjectTemplateDAO().deleteSchoolSubjectTemplates();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			// The listener must be non-null here as well.
			finishListener.finished();
		}
	}

	/**
	 * Callbacks run in onPostExecute with the loaded list or template.
	 */
	public interface SubjectTemplateResultSet
	{
		void subjectTemplates(List<SubjectTemplate> subjectTemplates);
	}

	public interface SubjectTemplateResult
	{
		void subjectTemplate(SubjectTemplate subjectTemplate);
	}
}
