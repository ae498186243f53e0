// Stand-in for the data binding runtime's DataBinderMapper: makes the binding for a layout's
// inflated root view, or null when the layout is not its own.
package android.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId);

    /** Further mappers to ask when this one does not know the layout. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
