package app.webpage;

import com.melrizo.player.view.base.BasePlayerFragment;
import com.melrizo.player.view.slide.data.SlideData;

/**
 * The player of a display that is one web page: the page stays up, whatever its duration.
 */
public class WebPageFragment extends BasePlayerFragment {

    @Override
    protected long getSlideDuration(SlideData data) {
        return 0;
    }
}
