/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome to in-process listeners through LocalBroadcastManager. A load reads a
 * named file through Playlist.PlaylistLoader, rejects it when it is older than a maximum age, and
 * keeps the result in a static current playlist. An expand builds a new playlist from four
 * resource string arrays plus the current playlist's metadata, and can then save it; a save writes
 * the current playlist. Every stage change is committed to SharedPreferences so other components
 * can poll it through the static readers. Cancel requests act at once on the main thread by
 * flagging the volatile loader, expander and cancelled fields, which the worker checks after each
 * step.
 */
package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1587955945_8076014287_PlaylistManager extends IntentService {

	/**
	 * Routed by onHandleIntent; ACTION_CANCEL is also intercepted earlier in onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.action.CANCEL";

	/**
	 * All action and broadcast strings start with the text getActionPrefix returns. The extra keys
	 * below use a shorter prefix, so that method does not cover them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * One preferences file holds a single entry, KEY_STATUS, whose value is a PlaylistStatus name.
	 */
	private static final String PREFS_NAME = "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
	 * cancel them on the main thread. Each load or save replaces the loader with a new instance.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Only ever set to true, by a cancel request; a newly created service instance starts with it
	 * false.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Starts as UNKNOWN but is not written to preferences until the first setStatus call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives a single service instance; it is set only after a successful load or
	 * expand.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1587955945_8076014287_PlaylistManager() {
		super("Audioplayer_1587955945_8076014287_PlaylistManager");
	}

	
	/**
	 * For example, appending "broadcast.PLAYLIST_LOADED" to this prefix gives the loaded broadcast
	 * action.
	 */
	public static String getActionPrefix() {
		return "com.soltazo.anmsoun.Audioplayer_1587955945_8076014287.PlaylistManager.";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// During a save the loader field holds the loader doing the save (see savePlaylist), so it
		// is left alone. The loader is cancelled by setting its state, the expander through
		// cancel().
		if (status != PlaylistStatus.SAVING
			&& playlistLoader != null 
			&& (playlistLoader.isRunning() || playlistLoader.isPending()))
		{
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null 
			&& (playlistExpander.isRunning() || playlistExpander.isPending()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
    
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread before the intent is queued, so a cancel takes effect
    	// without waiting behind queued work. The intent still goes to super and reaches
    	// onHandleIntent's empty cancel branch.
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			cancelled = true;
        		if (playlistLoader != null) {
        			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        		}
        		if (playlistExpander != null) {
        			playlistExpander.cancel();
        		}
        		// Stopping also triggers onDestroy, which cancels any loader or expander still
        		// running or pending.
        		stopSelf();
    		}
    	}
		return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				final Playlist playlist;
				// A null or empty filename fails at once with ERROR_LOADING; the error broadcast
				// then has no filename extra when it is null.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Checked after loadPlaylist returns, so a cancel arriving mid-load wins over any
				// result. A cancelled expander left from an earlier expand also counts. This
				// replaces the LOADING status a cancelled loader leaves behind.
				if (cancelled
					|| playlistLoader != null && playlistLoader.isCancelled()
					|| playlistExpander != null && playlistExpander.isCancelled()) 
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						final Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is set before the broadcast is sent, so receivers
						// that call getCurrentPlaylist see the new one.
						setCurrentPlaylist(playlist);
						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(i);
					}
				} else {
					// Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
					final Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(i);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.id;
					final Playlist expandedPlaylist;
					// A missing extra yields id 0, which getStringArray cannot resolve, so a
					// caller must supply all four ids.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// The flag must be set and the filename non-empty. A null filename passes this
					// test, but savePlaylist then reports ERROR_SAVING.
					boolean saveExpandedList = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Checked before any resource work, so an expand queued after a cancel does
					// nothing beyond the error broadcast.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expandedPlaylist = null;
						return;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res == null) {
							expandedPlaylist = null;
						} else {
							// The expander takes the id and name here and the remaining metadata
							// below, so the expanded playlist keeps the loaded playlist's
							// identity. Storing it in the field lets a cancel reach it mid-expand.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (playlistExpander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								playlistExpander.description = playlist.description;
								playlistExpander.author = playlist.author;
								playlistExpander.artwork = playlist.artwork;
								playlistExpander.category = playlist.category;
								expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							} else {
								expandedPlaylist = null;
							}
						}
					} else {
						expandedPlaylist = null;
					}
					// Checked again after expand returns, because a cancel may arrive while the
					// arrays are being processed.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						// Order here: status EXPANDED, AudioService notified, current playlist
						// replaced, broadcast sent, then the optional save, which moves the status
						// on to SAVING and SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							final Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(i);
						}
						if (saveExpandedList) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Reached when no load or earlier expand has set a current playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when there is no current
				// playlist or no filename.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * The field and the stored value change together, so readStatus in another component matches
	 * what this service broadcasts.
	 */
	private void setStatus(PlaylistStatus stat) {
		status = stat;
		persistStatus(KEY_STATUS, status);
	}
	
	private void persistStatus(String key, PlaylistStatus status) {
		final SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the new status is stored
				// before the next step or broadcast runs.
				ed.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastError(String filename, String playlistId) {
		final Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells listeners the cause, for example CANCELLED_LOADING versus
		// ERROR_LOADING; filename and id are added only when non-null.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}
	
	/**
	 * Returns null unless the file loaded and is fresh enough. The status is set on every outcome
	 * except when the loader is cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		// A new loader per call, kept in the field so cancel and onDestroy can reach it.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The age is measured from the start of the load. With maxAge 86,400,000 (one day)
				// and a file timestamp 90,000,000 ms before the start, the age exceeds the limit
				// and the status is STALE. A negative age, meaning a timestamp after the start, is
				// also STALE, and a maxAge of 0 or less skips the check.
				final long startTime = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancelled or failed loader is not read, and a cancelled one leaves the status
				// LOADING.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Ensure that the file isn't too old to use.
					long ageMillisecs = startTime - playlistLoader.timestamp;
					if ((maxAgeMillisecs > 0)
						&& (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null 
			|| filename == null 
			|| "".equals(filename)) 
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Saving goes through a loader built around the playlist. Because it is stored in the
			// shared field, onDestroy skips cancelling it while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * EXPANDING counts as both loading and saving in these checks.
	 */
	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus stat = readStatus(c);
		return (stat == PlaylistStatus.LOADING) || (stat == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus stat = readStatus(c);
		return (stat == PlaylistStatus.SAVING) || (stat == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN if no status has been written yet. valueOf throws IllegalArgumentException
	 * if the stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;
		final SharedPreferences sp = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sp != null && sp.contains(KEY_STATUS)) {
			stat = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return stat;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1587955945_8076014287_PlaylistManager.currentPlaylist = playlist;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1587955945_8076014287_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check, so the one-day default in onHandleIntent
		// applies only to load intents built elsewhere without this extra.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
}
