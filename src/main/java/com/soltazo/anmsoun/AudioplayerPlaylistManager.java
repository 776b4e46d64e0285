/*
 * Runs playlist jobs (load from a file, expand with track data from string-array resources, save
 * to a file) one at a time on the IntentService worker thread. Each step records a PlaylistStatus
 * in a volatile field and in shared preferences, and each result goes out as a local broadcast. A
 * cancel intent is caught in onStartCommand on the main thread, where it marks the running loader
 * or expander. The loaded or expanded playlist is kept in a static field, so save and expand work
 * on whatever an earlier intent left there.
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

public class AudioplayerPlaylistManager extends IntentService {
	/**
	 * Holds the last value given to setStatus; broadcasts read its name, and static callers read
	 * the stored copy through getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Points at the most recent loader, from a load or a save, so that a cancel or onDestroy on
	 * the main thread can mark it cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and checked by the worker after loading and before expanding.
	 */
	private volatile boolean cancelled;
	
    private static final String SHARED_PREFS_NAME = "com.soltazo.anmsoun.Audioplayer_1587951498_077c685b29.PlaylistManager";
    
    /**
     * Static, so it outlives a single service instance; load and expand replace it, and save and
     * expand read it.
     */
    private static Playlist currentPlaylist;
	
	public AudioplayerPlaylistManager() {
        super("Audioplayer_1587951498_077c685b29_PlaylistManager");
    }
	
	/**
	 * Action and broadcast names are built from this prefix, so they share the shared-preferences
	 * name as their namespace.
	 */
	public static String getActionPrefix() {
    	return SHARED_PREFS_NAME+".";
    }
    
    private static final String ACTION_LOAD = getActionPrefix()+"action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix()+"action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix()+"action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix()+"action.CANCEL";
    
    /**
     * These extras carry the resource ids of the four string arrays that an expand reads.
     */
    private static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
    
    private static final String INTENT_ACTION_BROADCAST_PLAYLIST_LOADED = getActionPrefix()+"broadcast.PLAYLIST_LOADED";
    private static final String INTENT_ACTION_BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
    private static final String INTENT_ACTION_BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()+"broadcast.PLAYLIST_EXPANDED";
    private static final String INTENT_ACTION_BROADCAST_PLAYLIST_SAVED = getActionPrefix()+"broadcast.PLAYLIST_SAVED";
    private static final String INTENT_ACTION_BROADCAST_ERROR = getActionPrefix()+"broadcast.ERROR";
    
    /**
     * Builds an explicit intent addressed to this service. Because the max age is set to 0, the
     * file's timestamp is not checked; an intent without that extra gets a one-day limit in
     * onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service may be handed a null intent.
        if (intent != null) {
        	final String action = intent.getAction();
            // Queued intents run one after another, so a cancel that waited in the queue would
            // arrive only after the job it is meant to stop. Handling it here reaches the job that
            // is running. stopSelf() with no start id asks for the service to stop even if other
            // intents are still queued.
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	if (expander != null) expander.cancel();
            	stopSelf();
            }
        }
        // The cancel intent still goes to the queue, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before any work, so isLoadingOrExpanding reports it at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is missing.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// The expander test also catches an expander left cancelled by an earlier
					// expand in this same instance.
					if (cancelled  || 
							((loader != null) && loader.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				}
				else {
					// A null or empty filename counts as a load error without touching the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A null playlist means loadPlaylist set STALE, NOT_FOUND or ERROR_LOADING. The
				// not-loaded broadcast carries that name. For example, a file timestamp two days
				// old with the one-day default gives STATUS "STALE".
				if (playlist != null) {
					setCurrentPlaylist(playlist);
					Intent playlistLoadedIntent = new Intent();
					playlistLoadedIntent.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_LOADED);
					playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					localBroadcastManager.sendBroadcast(playlistLoadedIntent);
				}
				else {
					Intent playlistNotLoadedIntent = new Intent();
					playlistNotLoadedIntent.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
					playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
		            localBroadcastManager.sendBroadcast(playlistNotLoadedIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					final String playlistId = playlist.id;

					// All four ids must name string arrays, since each one is read before
					// expanding.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save follows only when the flag is set and the filename is not empty. A
					// null filename passes this test and then ends in ERROR_SAVING inside
					// savePlaylist.
					final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new expander copies author, category, description and artwork
							// from the current playlist, so the expanded copy keeps that metadata.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.author = playlist.author;
								expander.category = playlist.category;
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is tested first, so a cancelled expansion reports
					// CANCELLED_EXPANDING even when expand produced a result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist before it replaces the static
						// current one and the broadcast goes out.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(playlistExpandedIntent);
						}
						// The save runs on the same worker thread, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist the last load or expand left in the static field.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when the file opens and is fresh enough, and sets FRESH, STALE,
	 * NOT_FOUND or ERROR_LOADING. If open ends cancelled, it returns null and leaves the status as
	 * it was; if it ends in error, it returns null with ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is read before loading, so the length of the load does not count toward
				// the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// A negative span means the stored timestamp is later than now, and the test below
				// treats that as stale.
				long loadingTimeSpanMillis = now - loader.timestamp;

				// With a max age of 86,400,000 ms and a timestamp 90,000,000 ms old, the span
				// exceeds the limit and gives STALE with no playlist. A max age of 0 or less skips
				// the test.
				if (
						maxAgeMillis > 0 
						&& 
						(loadingTimeSpanMillis < 0 || loadingTimeSpanMillis > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// This is caught before IOException because FileNotFoundException is a subclass of
				// it, so a missing file gives NOT_FOUND and not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Sets SAVED and broadcasts the filename on success. A null playlist, a null or empty
	 * filename, or an IOException instead gives ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = true;
		if (playlist == null || filename == null || "".equals(filename)) {
			success = false;
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// The field is replaced so that cancel and onDestroy can reach the loader doing the
			// save.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(INTENT_ACTION_BROADCAST_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(playlistSavedIntent);
	}

	/**
	 * The status name lets receivers tell a cancel from a failure. The filename and playlist id
	 * are added only when they are given.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(INTENT_ACTION_BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(errorIntent);
	}
	
    @Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone, so a save that is under way is not
		// marked cancelled.
		if ((! (status == PlaylistStatus.SAVING)) &&
			loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Both copies change together; the stored one is what the static queries see from other
	 * components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences sP = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
	    if (sP != null) {
	    	SharedPreferences.Editor e = sP.edit();
		    if (e != null) {
		        e.putString(key, value.name());
	        	// commit writes synchronously, so the new status is stored before the job's next
	        	// step.
	        	e.commit();
		    }
	    }
	}
	

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	

    /**
     * Returns UNKNOWN when nothing is stored. Stored values come only from saveStatus using
     * name(), so valueOf gets a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper cW) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences sP = cW.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
	    if (sP != null && sP.contains("STATUS")) {
	    	String statusAsString = sP.getString("STATUS", PlaylistStatus.UNKNOWN.name());
		    status = PlaylistStatus.valueOf(statusAsString);
	    }
		return status;
	}
    
    /**
     * True while a load or an expand is in progress, as stored in shared preferences.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cW) {
    	PlaylistStatus status = getStatus(cW);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts here because an expand may go on to save the result.
     */
    static boolean isSavingOrExpanding(ContextWrapper cW) {
    	PlaylistStatus status = getStatus(cW);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper cW) {
    	PlaylistStatus status = getStatus(cW);
    	return status == PlaylistStatus.EXPANDING;
    }
	
}
