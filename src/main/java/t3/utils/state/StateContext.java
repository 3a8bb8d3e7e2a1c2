/*
 * A RestoreContext under another name, with no values or behaviour of its own.
 */
package t3.utils.state;

public class StateContext extends RestoreContext
{
}
