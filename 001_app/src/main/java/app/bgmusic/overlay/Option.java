package app.bgmusic.overlay;

/**
 * One choice of an OptionSource: id tells options apart, name is what the user sees (and what
 * BeaconController compares with the names of bonded Bluetooth devices).
 */
public class Option {
    private final String id;
    private final String name;

    public Option(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
