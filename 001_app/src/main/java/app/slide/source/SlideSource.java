package app.slide.source;

import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

/**
 * Turns one playlist asset into the data of its slide. createData may block on the network or
 * the disk, so the player calls it off the main thread; null means the asset has nothing to show.
 */
public abstract class SlideSource {
    protected final DisplayData displayData;
    protected final Assets assets;

    protected SlideSource(DisplayData displayData, Assets assets) {
        this.displayData = displayData;
        this.assets = assets;
    }

    public abstract SlideData createData();
}
