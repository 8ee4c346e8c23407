/*
 * Plays a cached YouTube playlist through a single VideoSlideData. The first member's file is the
 * starting resource and decides surface rendering, and the whole list goes into playlistItems. The
 * element type depends on captions: the members themselves when captions are on, otherwise each
 * member's video object. Readers of playlistItems therefore get one of two element types.
 */
package app.slide.source;

import com.melrizo.player.App;
import com.melrizo.player.util.VideoRenderMode;
import com.melrizo.player.util.youtube.YoutubeCache;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import media.MediaResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Native playback of a YouTube playlist from the cache.
 * Members are passed as-is when captions are on, otherwise only their videos.
 */
public class YoutubePlaylistSource extends SlideSource {

    private final List<YoutubeCache.PlaylistMember> members;

    protected YoutubePlaylistSource(DisplayData displayData, Assets assets,
                                    List<YoutubeCache.PlaylistMember> members) {
        super(displayData, assets);
        this.members = members;
    }

    /**
     * Playlist options, when present, override the display scale even if their value is empty.
     */
    private String scaleForVideo() {
        String scale = displayData.scale;
        if (displayData.playlist != null && displayData.playlist.options != null) {
            return displayData.playlist.options.getScaleVideo();
        }
        return scale;
    }

    /**
     * Returns a raw List because its elements are whatever getVideo returns. Order and size match
     * the members, one entry each.
     */
    private static List toVideoList(List<YoutubeCache.PlaylistMember> members) {
        List<Object> list = new ArrayList<>(members.size());
        for (YoutubeCache.PlaylistMember m : members) {
            list.add(m.getVideo());
        }
        return list;
    }

    @Override
    public VideoSlideData createData() {
        // get(0) requires at least one member.
        boolean surface = VideoRenderMode.usesSurfaceForFile(
                App.getInstance().config, assets, members.get(0).file);
        MediaResource res = new MediaResource(MediaResource.KIND_VIDEO, members.get(0).file);
        VideoSlideData data = new VideoSlideData(
                displayData, assets, res, scaleForVideo(), surface);
        // Example: three members with captions off give a three-entry list of their videos, in the
        // same order.
        data.playlistItems = assets.isCaption ? members : toVideoList(members);
        return data;
    }
}
