/*
 * Shows the subject templates in a list themed and coloured by the selected day of the week. A
 * ViewModel's LiveData feeds the templates into the adapter, an ItemTouchHelper sends swipe
 * gestures to a SwipeCallback, and the floating button hands the adapter a new template. A back
 * press first cancels an edit that is in progress in the adapter and leaves the screen only when
 * no edit is open. closeEdit and save pass view clicks on to the adapter.
 */
package com.evveza.timetable;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evveza.timetable.content.CustomItemAnimator;
import com.evveza.timetable.content.SubjectListAdapter;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.content.SubjectTemplateViewModel;
import com.evveza.timetable.content.SwipeCallback;

import java.util.Objects;
import java.util.Random;

public class SubjectListActivity extends AppCompatActivity {
    public static final String TAG = "SubjectListActivity";

    private RecyclerView recyclerView;
    private SubjectListAdapter sla;
    private SwipeCallback swipeCallback;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views would be
        // inflated with the default theme.
        setTheme(Res.getTheme(this, DaysPagerAdapter.getSelectedDayOfWeek()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(R.string.menu_subjects);
        actionBar.setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(this, DaysPagerAdapter.getSelectedDayOfWeekColor())));
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rvSubjects);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        CustomItemAnimator customItemAnimator = new CustomItemAnimator();
        recyclerView.setItemAnimator(customItemAnimator);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        sla = new SubjectListAdapter(this, recyclerView);
        recyclerView.setAdapter(sla);

        // The ViewModel is scoped to this activity, so it outlives configuration changes, and
        // observing with this lifecycle means setData runs only while the activity is started and
        // stops when it is destroyed.
        ViewModelProviders.of(this).get(SubjectTemplateViewModel.class)
                .getSubjectTemplates()
                .observe(this, sla::setData);

        swipeCallback = new SwipeCallback(this, sla);
        ItemTouchHelper helper = new ItemTouchHelper(swipeCallback);
        helper.attachToRecyclerView(recyclerView);

        fab = findViewById(R.id.fabSubject);
        fab.setOnClickListener(v -> {
            recyclerView.scrollToPosition(0);
            // New templates are of school type with an empty name, and nextInt(20) gives an int
            // from 0 to 19 inclusive.
            SubjectTemplate subjectTemplate = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "", new Random().nextInt(20));
            sla.addNew(subjectTemplate);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before onCreate has built the adapter; while an edit
        // is open, the first press only cancels it and a second press finishes.
        if (sla != null && sla.isOnEdit())
            sla.cancelEdit();
        else
            onSupportNavigateUp();
    }

    /**
     * The View argument is not used; the signature lets layouts bind it as a click handler, as
     * with save below.
     */
    public void closeEdit(View v) {
        sla.cancelEdit();
    }

    public void save(View v) {
        sla.save();
    }

    /**
     * Exposes the swipe callback and the floating button so other code can reach them through this
     * activity.
     */
    public SwipeCallback getSwipeCallback() {
        return swipeCallback;
    }

    public FloatingActionButton getFab() {
        return fab;
    }
}
