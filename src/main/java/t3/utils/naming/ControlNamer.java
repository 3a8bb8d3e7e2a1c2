package t3.utils.naming;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/** Gives controls a stable name, "prefix.key", kept as the control's "name" data. */
public class ControlNamer {

    public static final String NAME_KEY = "name";

    private final String prefix;

    ControlNamer(String prefix) {
        this.prefix = prefix;
    }

    public void nameButton(Button button, String key) {
        button.setData(NAME_KEY, prefix + "." + key);
    }

    public void register(Control control, String key) {
        control.setData(NAME_KEY, prefix + "." + key);
    }

    public void nameTextBox(Text text, String key) {
        text.setData(NAME_KEY, prefix + "." + key);
    }
}
