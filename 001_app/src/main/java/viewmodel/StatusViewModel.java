package viewmodel;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

/**
 * What the troubleshooting screens bind (WizardFragment fills it): loading while a check runs,
 * isVisible when its results are up, active when the server answered, flag when a check failed,
 * debugVisible in debug mode, the title of the outcome, and the check's figures.
 */
public class StatusViewModel {
    public final ObservableBoolean loading = new ObservableBoolean();
    public final ObservableBoolean isVisible = new ObservableBoolean();
    public final ObservableBoolean active = new ObservableBoolean();
    public final ObservableBoolean flag = new ObservableBoolean();
    public final ObservableBoolean debugVisible = new ObservableBoolean();
    public final ObservableField<DisplayText> title = new ObservableField<>();
    public final ObservableInt price = new ObservableInt();
    public final ObservableInt value = new ObservableInt();
    public final ObservableInt rate = new ObservableInt();
    public final ObservableInt note = new ObservableInt();
    public final ObservableInt detail = new ObservableInt();
    public final ObservableInt total = new ObservableInt();
    public final ObservableInt count = new ObservableInt();
}
