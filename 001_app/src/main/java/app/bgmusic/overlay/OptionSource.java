package app.bgmusic.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A live list of options with one selected. Whoever provides the options fills it with
 * setOptions; OptionListDialog shows and selects them, BeaconController reads the selected one.
 * Listeners hear of every change of the list or the selection.
 */
public class OptionSource {

    public interface OptionListener {
        void onOptionsChanged();
    }

    private final List<OptionListener> listeners = new CopyOnWriteArrayList<>();
    private List<Option> options = new ArrayList<>();
    private Option selected;

    public void addListener(OptionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OptionListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<Option> getOptions() {
        return new ArrayList<>(options);
    }

    /** The selected option, or null when none is. */
    public synchronized Option getSelected() {
        return selected;
    }

    /**
     * Replaces the list. A selection whose id is no longer listed is dropped.
     */
    public void setOptions(List<Option> newOptions) {
        synchronized (this) {
            options = new ArrayList<>(newOptions);
            if (selected != null && find(selected.getId()) == null) {
                selected = null;
            }
        }
        notifyListeners();
    }

    public void select(Option option) {
        synchronized (this) {
            selected = option;
        }
        notifyListeners();
    }

    private Option find(String id) {
        for (Option option : options) {
            if (option.getId().equals(id)) {
                return option;
            }
        }
        return null;
    }

    private void notifyListeners() {
        for (OptionListener listener : listeners) {
            listener.onOptionsChanged();
        }
    }
}
