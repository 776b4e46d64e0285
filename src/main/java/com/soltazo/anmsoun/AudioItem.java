/*
 * Holds one playlist track as plain immutable values, its file name being taken from the URL at
 * construction.
 */
package com.soltazo.anmsoun;

/**
 * One track of a playlist: its title, the URL it plays from (path), the last segment of that URL
 * (fileName), its description and its track type.
 */
public class AudioItem {

    public final String title;
    public final String path;
    public final String fileName;
    public final String description;
    public final String type;

    public AudioItem(String title, String path, String description, String type) {
        this.title = title;
        this.path = path;
        // The file name is everything after the last '/'. "a/b/song.mp3" gives "song.mp3", a path
        // without '/' is kept whole, a trailing '/' gives "", and a null path gives null.
        this.fileName = path == null ? null : path.substring(path.lastIndexOf('/') + 1);
        this.description = description;
        this.type = type;
    }
}
