/*
 * Checks that every layout resource the code refers to can be inflated under the theme set on a
 * Robolectric activity. Resource ids are gathered by reflection from the public fields of
 * LayoutIds and Layouts, and three layouts are added by name. Each one is then inflated in turn.
 * Every failure is recorded with its full cause chain, so one run reports all broken layouts
 * instead of stopping at the first.
 */
package de.valvidex.render;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutTheCodeNamesInflatesWithTheScreensTheme() throws Exception {
        // LinkedHashMap keeps insertion order, so failures are listed in the order the layouts
        // were gathered.
        Map<String, Integer> layouts = new LinkedHashMap<>();
        // Keys carry the holder's simple name, so a field x in both classes stays as two entries,
        // LayoutIds.x and Layouts.x.
        for (Class<?> holder : new Class<?>[] {LayoutIds.class, Layouts.class}) {
            // getFields returns only public fields. getInt(null) then requires each field to be
            // static and of a type that widens to int; otherwise it throws and the test fails
            // before anything is inflated.
            for (Field field : holder.getFields()) {
                layouts.put(holder.getSimpleName() + "." + field.getName(), field.getInt(null));
            }
        }
        // named directly by their fragments and the feedback activity
        layouts.put("fragment_otp_entry", R.layout.fragment_otp_entry);
        layouts.put("fragment_face", R.layout.fragment_face);
        layouts.put("activity_usersnap_web_view", R.layout.activity_usersnap_web_view);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before create so that the activity, and the inflater taken from it,
        // resolves theme attributes against it from the start.
        controller.get().setTheme(R.style.IDnowTheme);
        AppCompatActivity activity = controller.create().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        StringBuilder failures = new StringBuilder();
        for (Map.Entry<String, Integer> layout : layouts.entrySet()) {
            try {
                // A fresh FrameLayout parent lets the root's layout params be resolved, while
                // attachToRoot false keeps the view out of it. Only RuntimeException is caught, so
                // an Error still ends the test at once.
                inflater.inflate(layout.getValue(), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                failures.append(layout.getKey()).append(": ").append(e);
                // The cause chain is appended because inflation failures are often thrown as a
                // wrapper around the exception that actually went wrong.
                for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                    failures.append("\n  caused by ").append(cause);
                }
                failures.append('\n');
            }
        }
        // An empty builder means every layout inflated.
        assertTrue("layouts that don't inflate:\n" + failures, failures.length() == 0);
    }
}
