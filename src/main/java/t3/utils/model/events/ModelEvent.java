package t3.utils.model.events;

/**
 * The documents a tab shows were changed.
 */
public class ModelEvent
{
}
