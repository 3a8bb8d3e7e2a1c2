package app.utils.gui;

/** Another name of Icons. */
public class Images extends Icons {
}
