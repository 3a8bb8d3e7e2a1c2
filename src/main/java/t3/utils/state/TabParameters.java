package t3.utils.state;

/**
 * The context a tab descriptor builds its tab in.
 */
public class TabParameters extends RestoreContext
{
}
