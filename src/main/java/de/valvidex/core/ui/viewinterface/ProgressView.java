/*
 * Callbacks a view implements to show or hide progress and to show an error message.
 */
package de.valvidex.core.ui.viewinterface;

public interface ProgressView {

    void showProgress();

    void hideProgress();

    void showError(String message);

}
