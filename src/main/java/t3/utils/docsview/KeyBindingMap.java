package t3.utils.docsview;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;

/** Actions bound to keys: a key code with modifier keys (SWT masks) runs its action. */
public class KeyBindingMap {

    /** The key being bound, waiting for its action. */
    public final class Binding {

        private final int key;

        Binding(final int key) {
            this.key = key;
        }

        public void to(final Runnable action) {
            actions.put(key, action);
        }
    }

    private final Map<Integer, Runnable> actions = new HashMap<>();

    public Binding bind(final int modifiers, final int keyCode) {
        return new Binding(modifiers | keyCode);
    }

    public Binding bindKey(final int keyCode) {
        return new Binding(keyCode);
    }

    /** Runs the action bound to the key and modifiers; false when there is none. */
    public boolean handle(final int keyCode, final int stateMask) {
        final Runnable action = actions.get((stateMask & SWT.MODIFIER_MASK) | keyCode);
        if (action == null) {
            return false;
        }
        action.run();
        return true;
    }

}
