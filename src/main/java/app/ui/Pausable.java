/*
 * Declares a single onPause callback that implementers provide to react to being paused.
 */
package app.ui;

public interface Pausable {
    void onPause();
}
