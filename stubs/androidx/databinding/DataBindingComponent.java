// Stand-in for the interface the data-binding compiler generates per app; this app has no instance binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
