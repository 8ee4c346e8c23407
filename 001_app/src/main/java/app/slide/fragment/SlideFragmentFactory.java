/*
 * Picks the slide fragment for a slide's data by its runtime type. Any other data is routed by its
 * resource or media URL. The method returns null when nothing matches, which callers have to
 * handle.
 */
package app.slide.fragment;

import androidx.fragment.app.Fragment;

import com.melrizo.player.view.slide.data.DocumentSlideData;
import com.melrizo.player.view.slide.data.ErrorSlideData;
import com.melrizo.player.view.slide.data.LocalFolderData;
import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.YoutubeStreamSlideData;
import com.melrizo.player.view.slide.data.YoutubeWebSlideData;

import media.MediaResource;

/**
 * The fragment that shows a slide's data; videos and streams of every kind play in
 * ExoPlayerSlideFragment, file data with an image resource in ImageSlideFragment.
 */
public final class SlideFragmentFactory {

    private SlideFragmentFactory() {
    }

    public static Fragment create(SlideData data, int position, int realPosition) {
        // Order matters: the specific data types are tested before the general resource and URL
        // checks. Those general checks are reached only by other data.
        if (data instanceof ErrorSlideData) {
            return ErrorSlideFragment.newInstance((ErrorSlideData) data, position, realPosition);
        } else if (data instanceof LocalFolderData) {
            return LocalFolderSlideFragment.newInstance((LocalFolderData) data, position, realPosition);
        } else if (data instanceof YoutubeWebSlideData) {
            return YoutubeWebSlideFragment.newInstance((YoutubeWebSlideData) data, position, realPosition);
        } else if (data instanceof YoutubeStreamSlideData) {
            return YoutubeStreamSlideFragment.newInstance((YoutubeStreamSlideData) data, position, realPosition);
        } else if (data instanceof NativeWebSlideData) {
            return WebSlideFragment.newInstance((NativeWebSlideData) data, position, realPosition);
        } else if (data instanceof DocumentSlideData) {
            return DocumentSlideFragment.newInstance((DocumentSlideData) data, position, realPosition);
        } else if (data.resource != null && data.resource.kind == MediaResource.KIND_IMAGE) {
            return ImageSlideFragment.newInstance(data, position, realPosition);
        } else if (data.getMediaUrl() != null) {
            return ExoPlayerSlideFragment.newInstance(data, position, realPosition);
        }
        // Null means there is no fragment for this data. The local folder, for instance, skips
        // such an item.
        return null;
    }
}
