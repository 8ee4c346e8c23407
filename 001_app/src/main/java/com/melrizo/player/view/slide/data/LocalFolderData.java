package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import java.util.ArrayList;
import java.util.List;

/**
 * The images and videos of a local folder, shown one after another within one slide.
 */
public class LocalFolderData extends SlideData {
    public final ArrayList<SlideData> slides;

    public LocalFolderData(DisplayData displayData, Assets assets, List<SlideData> slides) {
        super(displayData, assets);
        this.slides = new ArrayList<>(slides);
    }

    /** The sum of the items' durations; 0 (until the folder reports its end) when one is open. */
    @Override
    public long getDisplayDuration() {
        if (slides.isEmpty()) {
            return duration;
        }
        long total = 0;
        for (SlideData slide : slides) {
            long d = slide.getDisplayDuration();
            if (d <= 0) {
                return 0;
            }
            total += d;
        }
        return total;
    }
}
