// Stand-in for androidx.databinding.ObservableInt of the data-binding runtime (not served here):
// set() notifies the callbacks only when the value changes.
package androidx.databinding;

public class ObservableInt extends BaseObservable {

    private int value;

    public ObservableInt() {
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
