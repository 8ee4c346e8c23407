// Stand-in for androidx.databinding.DataBindingComponent of the data-binding runtime (not served
// here). The real one is generated with getters for binding-adapter instances; the project's
// adapters are static, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
