// Stand-in for the data binding runtime's ViewDataBinding: the base of generated bindings,
// holding the root view of the bound layout.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    protected final DataBindingComponent mBindingComponent;
    private final View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = bindingComponent;
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
