package com.melrizo.player.util.youtube;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * YouTube videos kept on the device: {@code <id>.mp4}, captions {@code <id>.<lang>.vtt}, and
 * playlists {@code <playlistId>.list} holding one video id per line. Touching a video marks it
 * as recently used.
 */
public class YoutubeCache {
    private static YoutubeCache instance;

    private final File directory;

    /** A cached video file and the language of its captions (null when it has none). */
    public static class CachedVideo {
        public final File file;
        public final long size;
        public final String captionLang;

        CachedVideo(File file, String captionLang) {
            this.file = file;
            this.size = file.length();
            this.captionLang = captionLang;
        }
    }

    /** A cached video of a playlist, with its captions; getVideo() is the video alone. */
    public static class PlaylistMember extends YoutubePlaylist.Item {
        public final File file;

        PlaylistMember(File file, File subtitleFile, String subtitleLanguage) {
            super(file, subtitleFile, subtitleLanguage);
            this.file = file;
        }

        public YoutubePlaylist.Item getVideo() {
            return new YoutubePlaylist.Item(file, null, null);
        }
    }

    private YoutubeCache(File directory) {
        this.directory = directory;
    }

    /** The cache in the app's files, or null when its folder can't be made. */
    public static synchronized YoutubeCache getInstance(Context context) {
        File dir = new File(context.getFilesDir(), "youtube");
        if (instance == null || !instance.directory.equals(dir)) {
            instance = null;
            if (dir.isDirectory() || dir.mkdirs()) {
                instance = new YoutubeCache(dir);
            }
        }
        return instance;
    }

    private File videoFile(String id) {
        return new File(directory, id + ".mp4");
    }

    public CachedVideo getVideo(String id) {
        File file = videoFile(id);
        return file.isFile() && file.length() > 0 ? new CachedVideo(file, getCaptionLanguage(id)) : null;
    }

    /** The cached members in playlist order, or null when the list is unknown or none is cached. */
    public List<PlaylistMember> getPlaylist(String playlistId) {
        File list = new File(directory, playlistId + ".list");
        if (!list.isFile()) {
            return null;
        }
        List<PlaylistMember> members = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
            String id;
            while ((id = reader.readLine()) != null) {
                id = id.trim();
                CachedVideo video = id.isEmpty() ? null : getVideo(id);
                if (video != null) {
                    members.add(new PlaylistMember(video.file,
                            video.captionLang == null ? null : getCaptionFile(id, video.captionLang), video.captionLang));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return members.isEmpty() ? null : members;
    }

    public void touch(String id, long nowMs) {
        videoFile(id).setLastModified(nowMs);
    }

    /** The language of the first caption file of the video, or null. */
    public String getCaptionLanguage(String id) {
        String[] names = directory.list();
        if (names == null) {
            return null;
        }
        String prefix = id + ".";
        for (String name : names) {
            if (name.startsWith(prefix) && name.endsWith(".vtt")) {
                String lang = name.substring(prefix.length(), name.length() - ".vtt".length());
                if (!lang.isEmpty()) {
                    return lang;
                }
            }
        }
        return null;
    }

    public File getCaptionFile(String id, String lang) {
        return new File(directory, id + "." + lang + ".vtt");
    }
}
