package com.evveza.timetable.content;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Holds the template list for SubjectListActivity. Room's LiveData runs its query when it gets
 * an active observer and again after every change to the template table.
 */
public class SubjectTemplateViewModel extends AndroidViewModel {

    private final LiveData<List<SubjectTemplate>> subjectTemplates;

    public SubjectTemplateViewModel(@NonNull Application application) {
        super(application);
        subjectTemplates = DBClient.getInstance().getAppDB().subjectTemplateDAO().getAll();
    }

    public LiveData<List<SubjectTemplate>> getSubjectTemplates() {
        return subjectTemplates;
    }
}
