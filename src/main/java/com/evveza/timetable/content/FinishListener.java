/*
 * A callback with a single method that takes no arguments and returns nothing.
 */
package com.evveza.timetable.content;

public interface FinishListener {

    void finished();

}
