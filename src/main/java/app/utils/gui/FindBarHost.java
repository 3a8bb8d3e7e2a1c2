/*
 * Contract between a FindBar and the content it searches: countMatches is called once per refresh,
 * then selectMatch by zero-based index, and a false return makes the bar recount.
 */
package app.utils.gui;

public interface FindBarHost {
    public void setOpen(boolean open, boolean find);
    public int countMatches(String searchTerm, boolean caseSensitive);
    public boolean selectMatch(int matchIndex);
    public void deselect();

    default void setSearchActive(boolean active) {
        //allows selective call
    }
    public boolean isEditable();

    public void findNext();

    public void findPrevious();

    public boolean isSearchActive();

    public void setNoMatchState(boolean noMatch);

    public boolean isBarShown();
}
