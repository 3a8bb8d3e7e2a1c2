package t3.utils.viewers;

/**
 * Redraws one row of a viewer after its element changed.
 */
public interface RowUpdater {

    void update(Object row);
}
