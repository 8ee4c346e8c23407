// Stand-in for androidx.databinding.ObservableField of the data-binding runtime (not served here):
// set() notifies the callbacks only when the value changes.
package androidx.databinding;

public class ObservableField<T> extends BaseObservable {

    private T value;

    public ObservableField() {
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
