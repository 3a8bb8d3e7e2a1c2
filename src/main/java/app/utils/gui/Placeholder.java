/*
 * An empty package-private class with no members or behaviour.
 */
package app.utils.gui;

class Placeholder {
}
