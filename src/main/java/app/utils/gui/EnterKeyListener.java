/*
 * Reports the PathChooser's path to onConfirm when Return or keypad Enter is pressed in its text
 * box. It uses the path field kept by the chooser's modify listener rather than rereading the
 * text.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {

    final Consumer onConfirm;

    final PathChooser owner;

    EnterKeyListener(PathChooser owner, Consumer onConfirm) {
        this.owner = owner;
        this.onConfirm = onConfirm;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            this.onConfirm.accept(this.owner.path);
        }
    }

}
