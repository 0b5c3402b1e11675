/*
 * Checks the React Native package on a ReactApplicationContext built from Robolectric's
 * application. It expects exactly one native module, an RNImageHelperModule named RNImageHelper, a
 * new module instance on every createNativeModules call, and an empty list of view managers.
 */
package app.imagehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperPackageTest {

    @Test
    public void givesOneFreshImageHelperModuleAndNoViews() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ImageHelperPackage imageHelper = new ImageHelperPackage();

        List<NativeModule> modules = imageHelper.createNativeModules(context);
        assertEquals(1, modules.size());
        RNImageHelperModule module = (RNImageHelperModule) modules.get(0);
        assertEquals("RNImageHelper", module.getName());
        // A second call returns a different instance, so the package builds its module on each
        // call instead of caching it.
        assertNotSame(module, imageHelper.createNativeModules(context).get(0));
        assertTrue(imageHelper.createViewManagers(context).isEmpty());
    }
}
