/*
 * Task listener that reacts to nothing: it reports a null task name, and its status, completion
 * and done callbacks all do nothing.
 */
package t3.comparison.ui;

import t3.utils.connman.TaskListener;

class NoOpTaskListener implements TaskListener
{
    final ComparisonPanel panel;

    NoOpTaskListener(ComparisonPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public String getTaskName()
    {
        return null;
    }
    @Override
    public void onStatus( String status )
    {}

    @Override
    public void onComplete( String status, boolean success, Throwable exception, boolean gotoTab )
    {}

    @Override
    public void done()
    {}
}
