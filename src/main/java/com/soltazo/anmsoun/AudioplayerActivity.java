/*
 * Ties a player screen to three services. It starts the screen's playlist manager and listens for
 * its local broadcasts. It starts and binds AudioCacheService for downloads. It starts
 * AudioService to play. The playlist arrives by broadcast: LOADED or EXPANDED shows
 * getCurrentPlaylist(), and NOT_LOADED triggers an expansion from resources. Track info is fetched
 * on a Fetcher thread. The screen's callback objects post to the UI thread, where they close
 * progress dialog 3, fill the info fields and show dialog 2. Cache actions work only once the
 * cache service is connected.
 */
package com.soltazo.anmsoun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every player screen: shows the playlist that the screen's own playlist manager loads
 * (or expands from the shared arrays and saves), plays a track on a tap, and offers track info,
 * download, cancel download and delete download on a long press. A screen binds its manager and
 * picks the callback set that fills dialog 2 with a track's info.
 */
public abstract class AudioplayerActivity extends Activity {

    /**
     * Extra names for the EXPAND request; the manager must read these same names.
     */
    static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.extra.";

    // the screen's playlist manager, by that manager's own static names
    protected abstract Intent createLoadIntent(String filename);
    protected abstract String getActionPrefix();
    protected abstract Playlist getCurrentPlaylist();
    protected abstract void setCurrentPlaylist(Playlist playlist);

    // the AudioplayerActivity_* callbacks unless the screen picks its own
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new AudioplayerActivity_TrackResultListener(this, item);
    }

    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioplayerActivity_TrackInfoCallbackImpl(this, item);
    }

    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioplayerActivity_ShowTrackInfoDialogRunnable(this, item);
    }

    protected Runnable createTrackInfoErrorRunnable() {
        return new AudioplayerActivity_TrackInfoErrorRunnable(this);
    }

    /** The text of dialog 2, from the info fields that the screen's callbacks fill. */
    protected String getTrackInfoText() {
        // The text has one line per non-empty field, in a fixed order: title, artist, album,
        // description, comment, path.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoDescription, infoComment, infoPath);
    }

    /** The non-empty fields, one per line. */
    static String joinInfo(String... fields) {
        // Null and empty fields are skipped. For example, ("A", "", null, "B") gives "A\nB", and
        // all empty fields give "".
        List<String> lines = new ArrayList<>();
        for (String field : fields) {
            if (!TextUtils.isEmpty(field)) {
                lines.add(field);
            }
        }
        return TextUtils.join("\n", lines);
    }

    ImageView artworkView;
    RecyclerView playlistView;
    ComponentName manager;
    /**
     * True from the load request until LOADED, EXPANDED or ERROR. While it is true, onDestroy asks
     * the manager to cancel.
     */
    boolean waitingForPlaylist;
    AudioCacheService audioCache;
    /**
     * Written on the main thread and read by callbacks on the fetcher thread, hence volatile.
     */
    volatile Fetcher trackInfoFetcher;
    String trackInfoText;

    final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are the prefix plus "broadcast.NAME", so stripping the prefix leaves for
            // example "broadcast.ERROR".
            String name = intent.getAction().substring(getActionPrefix().length());
            if (name.equals("broadcast.PLAYLIST_NOT_LOADED")) {
                // waitingForPlaylist stays true here because an EXPAND request follows. Leaving
                // now still cancels the manager.
                expandPlaylist();
            } else if (name.equals("broadcast.ERROR")) {
                waitingForPlaylist = false;
            } else {
                waitingForPlaylist = false;
                // Both PLAYLIST_LOADED and PLAYLIST_EXPANDED end here. Whatever getCurrentPlaylist
                // returns at this moment is shown.
                showPlaylist(getCurrentPlaylist());
            }
        }
    };

    final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCache = ((ServiceBinder<AudioCacheService>) service).getService();
            // Each screen class gets its own cache file. A screen class FooActivity uses
            // "FooActivity.cache", next to "FooActivity.playlist".
            audioCache.setCurrentFilename(AudioplayerActivity.this.getClass().getSimpleName() + ".cache");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer);
        artworkView = findViewById(R.id.artwork);
        playlistView = findViewById(R.id.playlist);
        playlistView.setLayoutManager(new ColumnGridLayoutManager(this, getResources().getInteger(R.integer.playlist_columns)));

        IntentFilter filter = new IntentFilter();
        // The receiver is registered before the load request is started, so no reply from the
        // manager can arrive unheard.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(getActionPrefix() + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);

        Intent load = createLoadIntent(getPlaylistFilename());
        // The manager's component is kept so CANCEL and EXPAND reach the same service that got the
        // load request.
        manager = load.getComponent();
        waitingForPlaylist = true;
        startService(load);

        Intent cache = new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class);
        // The service is started as well as bound, so it keeps running after this screen unbinds.
        startService(cache);
        bindService(cache, cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        if (waitingForPlaylist) {
            startService(new Intent(getActionPrefix() + "action.CANCEL").setComponent(manager));
        }
        unbindService(cacheConnection);
        super.onDestroy();
    }

    String getPlaylistFilename() {
        return getClass().getSimpleName() + ".playlist";
    }

    /** The saved playlist was not found or is stale: expand it anew from the shared arrays and save it. */
    void expandPlaylist() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(getClass().getSimpleName(), getTitle().toString());
        expander.artwork = "android.resource://" + getPackageName() + "/" + R.drawable.artwork;
        // The playlist built here is stored at once. The EXPANDED broadcast later shows whatever
        // getCurrentPlaylist holds by then.
        setCurrentPlaylist(expander.build());
        startService(new Intent(getActionPrefix() + "action.EXPAND").setComponent(manager)
                .putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(EXTRA_PREFIX + "FILENAME", getPlaylistFilename())
                .putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true));
    }

    void showPlaylist(Playlist playlist) {
        Glide.with(this).load(playlist.artwork).into(artworkView);
        playlistView.setAdapter(new TrackAdapter(playlist.tracks));
    }

    /** Plays the downloaded file when the cache has it, else the track's URL. */
    void playTrack(AudioItem item) {
        // Before the cache service connects, audioCache is null, so the track streams from its URL
        // even when a download exists.
        startService(createPlayIntent(audioCache != null && audioCache.isDownloaded(item.path)
                ? Uri.fromFile(new File(audioCache.getItemPath(item.path))) : Uri.parse(item.path)));
    }

    Intent createPlayIntent(Uri uri) {
        return new Intent(AudioService.ACTION_PLAY, uri, this, AudioService.class);
    }

    void showTrackActions(AudioItem item) {
        new AlertDialog.Builder(this).setTitle(item.title).setItems(R.array.track_actions, (dialog, which) -> {
            // Indexes follow R.array.track_actions. 0 is info, 1 download, 2 cancel, and any other
            // index deletes. Indexes 1 and up do nothing until the cache service is connected.
            if (which == 0) {
                requestTrackInfo(item);
            } else if (audioCache != null) {
                if (which == 1) {
                    // Request code 0 is shared, but the intent data differs per file, so each
                    // track gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing
                    // one for the same file.
                    PendingIntent play = PendingIntent.getService(this, 0,
                            createPlayIntent(Uri.fromFile(new File(audioCache.getItemPath(item.path)))), PendingIntent.FLAG_UPDATE_CURRENT);
                    audioCache.downloadItem(item.path, false, true, play);
                } else if (which == 2) {
                    audioCache.cancelDownload(item.path);
                } else {
                    audioCache.deleteItem(item.path);
                }
            }
        }).show();
    }

    /** Shows dialog 3 and reads the track's tags off the main thread. */
    void requestTrackInfo(AudioItem item) {
        // The progress dialog is shown before the fetch starts. Each of the result runnables
        // removes it again. A new request replaces the reference to any earlier fetcher.
        showDialog(3);
        trackInfoFetcher = new Fetcher(this, item, createResultCallback(item));
        trackInfoFetcher.start();
    }

    /** Called by the result callbacks on the fetcher's thread. */
    void handleTrackResult(final AudioItem item, final TrackResult result) {
        // Every outcome is posted to the UI thread, because this method runs on the fetcher thread
        // and must not touch dialogs. A null result means failure, and a result without info means
        // no tags.
        if (result == null) {
            runOnUiThread(createTrackInfoErrorRunnable());
        } else if (result.info == null) {
            runOnUiThread(createNoTrackInfoRunnable(item));
        } else {
            runOnUiThread(() -> createTrackInfoCallback(item).onTrackInfo(result.info));
        }
    }

    // drops the pending fetch
    void finishTrackInfoRequest() {
        trackInfoFetcher = null;
    }

    // builds the text of dialog 2
    void applyTrackInfo() {
        trackInfoText = getTrackInfoText();
    }

    // removes dialog 2, so that showDialog(2) builds it anew
    void prepareTrackInfoDialog() {
        removeDialog(2);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 copies trackInfoText only when it is created, so applyTrackInfo and
        // removeDialog(2) must both run before showDialog(2).
        if (id == 2) {
            return new AlertDialog.Builder(this).setMessage(trackInfoText).setPositiveButton(android.R.string.ok, null).create();
        }
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setMessage(getString(R.string.getting_track_info));
            return progress;
        }
        return super.onCreateDialog(id);
    }

    final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<AudioItem> tracks;

        TrackAdapter(List<AudioItem> tracks) {
            this.tracks = tracks;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audioplayer_track, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            ((TextView) holder.itemView).setText(item.title);
            // Listeners are set again on each bind because recycled views still carry the previous
            // item's listeners.
            holder.itemView.setOnClickListener(view -> playTrack(item));
            holder.itemView.setOnLongClickListener(view -> {
                showTrackActions(item);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    // The fields and helpers of the base's callback sets, which any screen can use; each helper
    // calls handleTrackResult or one of the three methods above.

    // AudioplayerActivity_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable, _ErrorRunnable
    String trackInfoMessage, trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath;
    boolean trackInfoShown;

    // AudioplayerActivity_TrackResultListener, _TrackInfoCallbackImpl,
    // _ShowTrackInfoDialogRunnable, _TrackInfoErrorRunnable; their helpers serve all the sets
    String trackInfoError, infoTitle, infoArtist, infoAlbum, infoDescription, infoComment, infoPath;
    boolean trackInfoLoaded;

    /**
     * These static helpers let the callback classes reach the instance methods through the
     * activity they hold.
     */
    static void onTrackResult(AudioplayerActivity act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void resetTrackInfo(AudioplayerActivity act) {
        act.finishTrackInfoRequest();
    }

    static void updateTrackInfo(AudioplayerActivity act) {
        act.applyTrackInfo();
    }

    static void prepareTrackInfoDialog(AudioplayerActivity act) {
        act.prepareTrackInfoDialog();
    }

    // the Item* callbacks
    String lastErrorMessage, infoYear, infoFileName;
    boolean trackInfoReady;

    // the TrackResultCallback, TrackInfoHandler, NoTrackInfoRunnable and TrackLookupErrorRunnable
    // callbacks, which call the methods above directly
    String lookupErrorMessage, infoGenre;
    boolean infoChanged;

    // the TrackResultHandler, TrackInfoTask, EmptyTrackInfoTask and TrackInfoToastTask callbacks,
    // which call the methods above directly
    String fetchErrorMessage, trackYear;
}
