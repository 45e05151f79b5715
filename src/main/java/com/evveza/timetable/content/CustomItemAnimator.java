package com.evveza.timetable.content;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator of the app's lists. It keeps DefaultItemAnimator's behaviour, in particular
 * a changed row gets a new view holder: a row swiped away and then rebound (a refused delete) is
 * drawn afresh instead of staying off screen.
 */
public class CustomItemAnimator extends DefaultItemAnimator {

    public CustomItemAnimator() {
        super();
    }
}
