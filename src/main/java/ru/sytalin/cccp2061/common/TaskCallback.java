/*
 * Declares a single callback that is invoked when a task is done.
 */
package ru.sytalin.cccp2061.common;

public interface TaskCallback
{
    void doneTask();
}
