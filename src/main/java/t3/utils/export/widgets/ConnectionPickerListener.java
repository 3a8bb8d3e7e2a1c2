package t3.utils.export.widgets;

/**
 * The buttons of a ConnectionPickerField.
 */
public interface ConnectionPickerListener {

    void onSelect();

    void onClear();
}
