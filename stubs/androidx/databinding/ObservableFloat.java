// Stand-in for androidx.databinding.ObservableFloat of the data-binding runtime (not served here):
// set() notifies the callbacks only when the value changes.
package androidx.databinding;

public class ObservableFloat extends BaseObservable {

    private float value;

    public ObservableFloat(float value) {
        this.value = value;
    }

    public float get() {
        return value;
    }

    public void set(float value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
