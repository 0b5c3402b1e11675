/*
 * Registers the image-helper native module with React Native. createNativeModules wraps a single
 * RNImageHelperModule built on the given context, and createViewManagers contributes no views.
 */
package app.imagehelper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImageHelperPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new module instance is created on each call and is bound to the context passed in.
    return Arrays.<NativeModule>asList(new RNImageHelperModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
