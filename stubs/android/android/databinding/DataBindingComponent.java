// Stand-in for the data binding runtime's DataBindingComponent: the app declares no binding
// adapters, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
