/*
 * Registers a React Native bridge module that adds no methods of its own; it only passes the React
 * context to the base class and supplies a name.
 */
package app.imagehelper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNImageHelperModule extends ReactContextBaseJavaModule {

  public RNImageHelperModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // The name JavaScript reaches the module by.
    return "RNImageHelper";
  }
}
