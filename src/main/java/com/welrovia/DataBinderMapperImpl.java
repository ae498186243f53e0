/*
 * Picks the data binding class for an inflated layout. A static table turns each known layout
 * resource id into a small local index. getDataBinder checks the root view's tag against the exact
 * tag string expected for that layout and builds the matching binding, while layouts missing from
 * the table yield null. collectDependencies returns the library's base adapters mapper as the one
 * other mapper.
 */
package com.welrovia;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**Generated mapper that binds views to their binding classes, looked up by layout id */
public class DataBinderMapperImpl extends DataBinderMapper {

  private static final SparseIntArray layoutIds = new SparseIntArray(2);

  static {
    layoutIds.put(R.layout.activity_meter_confirm, 1);
    layoutIds.put(R.layout.fragment_dashboard, 2);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // A layout id missing from the table reads as 0, so fragment_dashboard gives 2 and any other
    // id falls through to null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly; a view with any other tag raises IllegalArgumentException.
          if("layout/activity_meter_confirm_0".equals(tag)) {
            return new com.welrovia.databinding.ActivityMeterConfirmBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_meter_confirm is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/fragment_dashboard_0".equals(tag)) {
            return new com.welrovia.databinding.FragmentDashboardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dashboard is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // For multi-root layouts only the first view's tag is checked; neither known layout builds a
    // binding here, so the result is null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
