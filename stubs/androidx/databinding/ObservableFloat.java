// Stand-in for androidx.databinding.ObservableFloat of the data-binding runtime (not served here):
// the app only creates one and hands it on, so it has just the constructor.
package androidx.databinding;

public class ObservableFloat extends BaseObservable {

    public ObservableFloat(float value) {
    }
}
