package app.utils.gui;

import t3.utils.state.State;

/**
 * Something whose state is saved so it can be rebuilt later.
 */
public interface StateProvider {

    State getState();
}
