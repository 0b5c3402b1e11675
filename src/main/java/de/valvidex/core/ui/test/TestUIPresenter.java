/*
 * Marker interface with no members; TestUIPresenterLoader reflectively creates the
 * TestUIPresenterImpl class that implements it.
 */
package de.valvidex.core.ui.test;

public interface TestUIPresenter {
}
