/*
 * A playlist and two ways to get one. PlaylistLoader moves a playlist to and from a private app
 * file in a fixed binary layout, and PlaylistExpander builds one from parallel resource arrays.
 * Both track progress with a volatile LoaderState that another thread may set to CANCELLED. The
 * tracks list is final but mutable, and both builders add to it in place.
 */
package com.soltazo.anmsoun;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its metadata and its tracks. A PlaylistLoader saves one to a private file and loads
 * it back; a PlaylistExpander builds one from the four parallel arrays of a playlist's resources.
 */
public class Playlist {

    public String id;
    public String name;
    public String description;
    public String author;
    public String artwork;
    public String category;
    public final List<AudioItem> tracks = new ArrayList<>();

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads a saved playlist (load, then createPlaylist) or saves one (save). Another thread stops
     * it by setting its state to CANCELLED.
     */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        /**
         * Public and volatile, so another thread can write CANCELLED directly; load checks it
         * before each track.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the playlist was saved, in milliseconds since the epoch. */
        public long timestamp;
        /**
         * Null for a no-argument loader until load succeeds.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
            // This creation time is what save writes, not the time save runs.
            this.timestamp = System.currentTimeMillis();
        }

        /** Reads the file; throws FileNotFoundException when there is none. */
        public void load(Context context, String filename) throws IOException {
            // A loader cancelled beforehand still opens the file and reads the header; with zero
            // tracks the loop never checks, so the playlist is kept even though the state stays
            // CANCELLED.
            start();
            try (DataInputStream in = new DataInputStream(context.openFileInput(filename))) {
                // Layout: the saved time as a long, six nullable strings (id, name, description,
                // author, artwork, category), a track count, then four nullable strings per track.
                final long savedAt = in.readLong();
                final Playlist loaded = new Playlist(readString(in), readString(in));
                loaded.description = readString(in);
                loaded.author = readString(in);
                loaded.artwork = readString(in);
                loaded.category = readString(in);
                // A cancel stops before the next track and returns without touching timestamp or
                // playlist, so createPlaylist gives the previous one, which is null for a fresh
                // loader.
                for (int count = in.readInt(); count > 0; count--) {
                    if (state == LoaderState.CANCELLED) {
                        return;
                    }
                    // Arguments are read left to right, so this order must match the four writes
                    // in save.
                    loaded.tracks.add(new AudioItem(readString(in), readString(in), readString(in), readString(in)));
                }
                timestamp = savedAt;
                playlist = loaded;
                finish();
            } catch (IOException e) {
                // A missing file (FileNotFoundException) or a truncated one (EOFException) lands
                // here; the state becomes FAILED unless cancelled, and the exception still reaches
                // the caller.
                fail();
                throw e;
            }
        }

        public Playlist createPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String filename) throws IOException {
            start();
            try (DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
                out.writeLong(timestamp);
                writeString(out, playlist.id);
                writeString(out, playlist.name);
                writeString(out, playlist.description);
                writeString(out, playlist.author);
                writeString(out, playlist.artwork);
                writeString(out, playlist.category);
                out.writeInt(playlist.tracks.size());
                for (AudioItem item : playlist.tracks) {
                    writeString(out, item.title);
                    writeString(out, item.path);
                    writeString(out, item.description);
                    writeString(out, item.type);
                }
                finish();
            } catch (IOException e) {
                fail();
                throw e;
            }
        }

        /** A loader cancelled before it starts stays cancelled. */
        private synchronized void start() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.RUNNING;
            }
        }

        private synchronized void finish() {
            // finish and fail also leave CANCELLED in place, so a cancel made during the work is
            // what callers see afterwards.
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.FINISHED;
            }
        }

        private synchronized void fail() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.FAILED;
            }
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        private static String readString(DataInputStream in) throws IOException {
            // A false flag means null; otherwise one modified-UTF string follows.
            return in.readBoolean() ? in.readUTF() : null;
        }

        private static void writeString(DataOutputStream out, String value) throws IOException {
            // The flag lets null round-trip, which writeUTF alone cannot do; writeUTF throws
            // UTFDataFormatException past 65535 encoded bytes.
            out.writeBoolean(value != null);
            if (value != null) {
                out.writeUTF(value);
            }
        }
    }

    /**
     * Builds a playlist with the given id and name, the metadata set on its fields and one track
     * per index of the arrays given to expand. cancel() may be called from another thread.
     */
    public static class PlaylistExpander {

        public String description;
        public String author;
        public String artwork;
        public String category;
        private final Playlist playlist;
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(String id, String name) {
            playlist = new Playlist(id, name);
        }

        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // Only a pending expander starts running; a cancelled one stays cancelled and its loop
            // adds nothing.
            if (state == PlaylistLoader.LoaderState.PENDING) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            // Loops over files, so the other three arrays must be at least as long. Repeated calls
            // append, and a cancel mid-loop leaves the tracks added so far.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                playlist.tracks.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
            }
            return this;
        }

        /** Returns the playlist, or null once cancelled. */
        public synchronized Playlist build() {
            // A cancelled expander returns null even if all tracks were added.
            if (isCancelled()) {
                return null;
            }
            // Metadata is copied now, so values set on the fields after expand still count; a
            // second build returns the same object again.
            state = PlaylistLoader.LoaderState.FINISHED;
            playlist.description = description;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.category = category;
            return playlist;
        }

        public synchronized void cancel() {
            // A finished expander ignores cancel, so build keeps returning its playlist.
            if (state != PlaylistLoader.LoaderState.FINISHED) {
                state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }
    }
}
