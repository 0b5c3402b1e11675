package de.valvidex.core.ui.test;

public class TestUIPresenterLoader {

    /**
     * Returns null when TestUIPresenterImpl cannot be loaded or instantiated, so callers must
     * handle null.
     */
    public static TestUIPresenter createPresenter(){
        try {
            Class<?> setupClass = Class.forName(TestUIPresenterLoader.class.getPackage().getName() + ".TestUIPresenterImpl");
            return (TestUIPresenter) setupClass.newInstance();
        } catch (Throwable e) {
            // the implementation class is optional; fall through to null
        }
        return null;
    }

}
