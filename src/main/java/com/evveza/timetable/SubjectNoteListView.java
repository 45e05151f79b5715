/*
 * A ListView that measures itself with a very large AT_MOST height, so it reports the height of
 * all its rows instead of a scrolled window.
 */
package com.evveza.timetable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SubjectNoteListView extends ListView {
    public SubjectNoteListView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SubjectNoteListView(Context context) {
        super(context);
    }

    public SubjectNoteListView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the list take its full height when placed inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
