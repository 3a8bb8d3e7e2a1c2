/*
 * Checks that AppWindow.start makes the window the one getInstance returns and selects a tab whose
 * control is a WelcomeTabBase, disposing the shell afterwards.
 */
package t3.dataman.ui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import t3.dataman.welcome.WelcomeTabBase;

class AppWindowTest {

    @Test
    void startOpensTheWelcomeTab() {
        final AppWindow window = AppWindow.start(Display.getDefault());
        try {
            assertSame(window, AppWindow.getInstance());
            assertInstanceOf(WelcomeTabBase.class, window.getTabFolder().getSelection().getControl());
        } finally {
            window.getShell().dispose();
        }
    }

}
