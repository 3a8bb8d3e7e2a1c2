package t3.comparison.ui.model;

/**
 * A row of the overview table: a property and its value.
 */
public class PropertyRow {

    private final String name;

    private final String value;


    public PropertyRow(String name, String value) {
        this.name = name;
        this.value = value;
    }


    public String getName() {
        return name;
    }


    public String getValue() {
        return value;
    }

}
