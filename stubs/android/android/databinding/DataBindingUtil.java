// Stand-in for the data binding runtime's DataBindingUtil: sets an activity's layout and makes
// its binding through the app's mapper (com.welrovia.DataBinderMapperImpl) and the mappers it
// depends on. The layout's root must carry the tag the mapper checks ("layout/<name>_0").
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DataBindingUtil {

    private static final DataBinderMapper mapper = new com.welrovia.DataBinderMapperImpl();

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Only the first child is bound; the library binds all added ones.
        return bind(mapper, null, content.getChildAt(0), layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(DataBinderMapper mapper,
            DataBindingComponent component, View root, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
        List<DataBinderMapper> dependencies = mapper.collectDependencies();
        for (int i = 0; binding == null && i < dependencies.size(); i++) {
            binding = bind(dependencies.get(i), component, root, layoutId);
        }
        return (T) binding;
    }
}
