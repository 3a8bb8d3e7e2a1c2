package t3.utils.gui.dialogs;

/** Another name of ErrorDialogs. */
public class MessageDialogs extends ErrorDialogs {
}
