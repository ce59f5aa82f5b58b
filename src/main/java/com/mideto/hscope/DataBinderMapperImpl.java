/*
 * Maps layout resource ids to data binding classes for six app layouts. A static SparseIntArray
 * turns each layout id into a local constant, and getDataBinder checks the root view's tag against
 * the expected string before building the matching binding. Layouts outside the table get null
 * here, and collectDependencies adds the base adapters mapper from the data binding library. The
 * array overload, getLayoutId and convertBrIdToString build nothing and return null or 0.
 */
package com.mideto.hscope;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.CrashDialogBinding;
import com.mideto.ErrorUtils;
import com.mideto.FileListBinding;
import com.mideto.MainScreenBindingImpl;
import com.mideto.ScopeLayoutBinding;
import com.mideto.SettingsBindingImpl;
import com.mideto.ScopeMainBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means a
     * layout not listed here.
     */
    private static final int LAYOUT_ACTIVITYCRASH = 1;

    private static final int LAYOUT_ACTIVITYMAIN = 2;

    private static final int LAYOUT_AUTOMOTIVEFRAGMENT = 3;

    private static final int LAYOUT_SCOPEFRAGMENT = 4;

    private static final int LAYOUT_SETTINGSFRAGMENT = 5;

    private static final int LAYOUT_VOLTMETERFRAGMENT = 6;

    /**
     * The capacity of 6 matches the six layouts put in below.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

    static {
        // Filled once when the class loads, before any lookup can run.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_crash, LAYOUT_ACTIVITYCRASH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.automotive_fragment, LAYOUT_AUTOMOTIVEFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scope_fragment, LAYOUT_SCOPEFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_fragment, LAYOUT_SETTINGSFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.voltmeter_fragment, LAYOUT_VOLTMETERFRAGMENT);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The list holds a single extra mapper, the library's base adapters one.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, a layout id absent from the table gives 0, skips the block and ends in
        // return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // With a null tag nothing is built; null comes back if the error call returns.
                ErrorUtils.throwError("view must have a tag");
                return null;
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYCRASH: {
                    // With the literal on the left, a tag that is not this exact String simply
                    // fails the test.
                    if("layout/activity_crash_0".equals(tag)) {
                        return new CrashDialogBinding(bindingComponent, view);
                    }
                    // A wrong tag is reported and break leads to the final return null.
                    ErrorUtils.throwIllegalArgument(tag, "The tag for activity_crash is invalid. Received: ");
                    break;
                }
                case  LAYOUT_ACTIVITYMAIN: {
                    if("layout/activity_main_0".equals(tag)) {
                        // Binding class names do not follow layout names: activity_main is bound
                        // by FileListBinding.
                        return new FileListBinding(bindingComponent, view);
                    }
                    ErrorUtils.throwIllegalArgument(tag, "The tag for activity_main is invalid. Received: ");
                    break;
                }
                case  LAYOUT_AUTOMOTIVEFRAGMENT: {
                    if("layout/automotive_fragment_0".equals(tag)) {
                        // automotive_fragment is bound by ScopeLayoutBinding.
                        return new ScopeLayoutBinding(bindingComponent, view);
                    }
                    ErrorUtils.throwIllegalArgument(tag, "The tag for automotive_fragment is invalid. Received: ");
                    break;
                }
                case  LAYOUT_SCOPEFRAGMENT: {
                    if("layout/scope_fragment_0".equals(tag)) {
                        return new MainScreenBindingImpl(bindingComponent, view);
                    }
                    ErrorUtils.throwIllegalArgument(tag, "The tag for scope_fragment is invalid. Received: ");
                    break;
                }
                case  LAYOUT_SETTINGSFRAGMENT: {
                    if("layout/settings_fragment_0".equals(tag)) {
                        return new SettingsBindingImpl(bindingComponent, view);
                    }
                    ErrorUtils.throwIllegalArgument(tag, "The tag for settings_fragment is invalid. Received: ");
                    break;
                }
                case  LAYOUT_VOLTMETERFRAGMENT: {
                    if("layout/voltmeter_fragment_0".equals(tag)) {
                        // voltmeter_fragment is bound by ScopeMainBindingImpl.
                        return new ScopeMainBindingImpl(bindingComponent, view);
                    }
                    ErrorUtils.throwIllegalArgument(tag, "The tag for voltmeter_fragment is invalid. Received: ");
                    break;
                }
            }
        }
        // Reached for unlisted layouts and after a failed tag check.
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // An empty array returns before views[0] is read.
        if(views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is examined.
            final Object tag = views[0].getTag();
            if(tag == null) {
                ErrorUtils.throwError("view must have a tag");
            }
        }
        // Null comes back whether or not the tag is present.
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // Every tag maps to 0.
        return 0;
    }

    @Override
    public final String convertBrIdToString(int id) {
        // Every id maps to null.
        return null;
    }
}
