package t3.utils.viewers;

/**
 * The check box of a row of a checkbox viewer.
 */
public interface CheckStateHandler {

    boolean isChecked(Object element);

    void setChecked(Object element, boolean checked);
}
