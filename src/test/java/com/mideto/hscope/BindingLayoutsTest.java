/*
 * Builds MainActivity, then inflates six layouts through DataBindingUtil. For each one it checks
 * that the returned binding is of the expected generated class and that a named view in it is
 * bound. The helper checks the class before casting, so a layout with a different binding fails
 * with that class's simple name as the message instead of a ClassCastException.
 */
package com.mideto.hscope;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.mideto.CrashDialogBinding;
import com.mideto.FileListBinding;
import com.mideto.MainScreenBindingImpl;
import com.mideto.ScopeLayoutBinding;
import com.mideto.ScopeMainBindingImpl;
import com.mideto.SettingsBindingImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resources: each of the six bound layouts inflates through its binding class with its views bound. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Before
    public void keepTestJvmAlive() {
        // This is set before each test because the activity is built inside the test itself.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // the app's CrashHandler would end the test JVM
    }

    @Test
    public void everyBoundLayoutInflatesThroughItsBinding() {
        // The activity serves only as the themed context for the inflater; its own layout is
        // inflated a second time below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        FileListBinding main = inflate(inflater, R.layout.activity_main, FileListBinding.class);
        assertNotNull(main.fileList);
        assertNotNull(main.zipPanel);
        assertNotNull(inflate(inflater, R.layout.activity_crash, CrashDialogBinding.class).firstLabel);
        assertNotNull(inflate(inflater, R.layout.scope_fragment, MainScreenBindingImpl.class).scopeGraphView);
        assertNotNull(inflate(inflater, R.layout.automotive_fragment, ScopeLayoutBinding.class).bottomFrame);
        assertNotNull(inflate(inflater, R.layout.voltmeter_fragment, ScopeMainBindingImpl.class).channelList);
        assertNotNull(inflate(inflater, R.layout.settings_fragment, SettingsBindingImpl.class).modeToggle);
    }

    private static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layout, Class<T> type) {
        // With a null parent and attachToParent false, each layout is inflated detached, so none
        // of these bindings touch the activity's views.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, null, false);
        // A wrong binding class fails here with that class's simple name, which tells which of the
        // six layouts is at fault.
        assertTrue(type.getSimpleName(), type.isInstance(binding));
        return type.cast(binding);
    }
}
