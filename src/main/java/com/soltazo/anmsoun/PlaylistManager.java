/*
 * Runs playlist load, expand and save jobs one at a time on a background worker and reports each
 * outcome as a local broadcast. Each job moves a PlaylistStatus through setStatus, which keeps it
 * in a field and also commits it to private SharedPreferences, so the static query methods can
 * read the latest state without a service instance. A loaded or expanded playlist becomes the
 * static currentPlaylist, which a later expand or save job reads. Cancellation arrives through
 * onStartCommand on the calling thread and reaches the running job through the volatile cancelled
 * flag, loader and builder.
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

public class PlaylistManager extends IntentService {
	// Actions this Service can handle
	private static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587951456_7fb9f2d828.PlaylistManager";
	private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	// Broadcasts supported by this service
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
	/**
	 * Error broadcasts carry EXTRA_STATUS with the status name and, when known, the filename or
	 * the playlist id.
	 */
	private static final String ACTION_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
	// Extras used by this service
	private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	// SharedPreferences preference file name
	private static final String PREFS_FILENAME = ACTION_PREFIX;
	// Key for persisted status. The stored value is a String.
	private static final String STATUS = "STATUS";
	// Default max age of loaded playlist, after which it's considered stale
	private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
	
	/**
	 * Shared by every caller and instance. It is replaced only by a successful load or expand, or
	 * through setCurrentPlaylist. Expand takes its input from here, and save writes whatever it
	 * holds.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * A new loader is created for each load and for each save, so after a save this refers to the
	 * saving loader, which onDestroy leaves alone while status is SAVING.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander builder;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	
	
	/**
	 * Reads the status last committed by setStatus, or UNKNOWN if none has been stored yet. The
	 * stored string must be a PlaylistStatus constant name, since valueOf throws
	 * IllegalArgumentException otherwise.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus trackStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			trackStatus = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return trackStatus;
	}
	
	
	/**
	 * The returned prefix ends with a dot, so appending "broadcast.ERROR" gives exactly
	 * ACTION_ERROR.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX + ".";
	}
	
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads.
	 * Only intents without this extra fall back to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
	}
	
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	
	/**
	 * These checks read the persisted status, so a value left by the last job stays until another
	 * job changes it.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	

	public PlaylistManager() {
		super("Audioplayer_1587951456_7fb9f2d828_PlaylistManager");
	}
	
	
	/**
	 * IntentService queues intents and handles them one after another on its worker, so a cancel
	 * waiting in that queue would only run after the current job. Handling it here lets it reach
	 * the job already running. The intent still goes to super, where it is queued and later
	 * ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (builder != null) {
				builder.cancel();
			}
			stopSelf();
		}
	
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set before any job runs, because every broadcast goes through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	
	@Override
	public void onDestroy() {
		// A loader is not cancelled while status is SAVING, so destroying the service does not cut
		// short a save in progress. Load jobs are marked CANCELLED.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (builder != null && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing this falls back to one day. Zero or less turns off the
				// age check.
				long maxAgeMillis = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty filename skips loading and reports ERROR_LOADING, adding the
				// filename only when it is non-null.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loadPlaylist returns and wins over its result.
					// A playlist that did load is dropped, reported as CANCELLED_LOADING, and does
					// not replace currentPlaylist.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						// Playlist loaded - broadcast this fact.
						if (playlist != null) {
							Intent result = new Intent();
							result.setAction(ACTION_PLAYLIST_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							result.putExtra(EXTRA_FILENAME, filename);
							result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(result);
						}
					} else {
						// EXTRA_STATUS tells receivers why nothing loaded, using the status
						// loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
						Intent result = new Intent();
						result.setAction(ACTION_PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// Add PlaylistManager status to result intent
						result.putExtra(EXTRA_STATUS, status.name());
						result.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(result);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from currentPlaylist. With none set it fails at once with
				// ERROR_EXPANDING, and the error broadcast carries no filename or id.
				Playlist unexpandedList = currentPlaylist;
				boolean saveAfterExpanding = false;
				if (unexpandedList != null) {
					String oldPlaylistId = unexpandedList.id;
					// Get resource ids for playlist to expand
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Get filename to use for an expanded playlist
					String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this test, so the save flag is still read and
					// savePlaylist later rejects the filename with ERROR_SAVING. Only an empty
					// string skips saving.
					if (!"".equals(playlistFilename)) {
						// Get flag indicating whether expanded playlist should be saved
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist expandedPlaylist = null;
					// Only the flag is checked here, before any work starts. A cancel that arrives
					// during expanding is caught through builder.isCancelled below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedList.id);
						return;
					} else if (unexpandedList != null) {
						Resources r = getResources();
						if (r != null) {
							// The expander keeps the original id and name, and the settings below
							// are copied over.
							builder = new Playlist.PlaylistExpander(unexpandedList.id,
									                               unexpandedList.name);
							if (builder != null) {
								// Each id defaults to 0 when its extra is missing, and
								// getStringArray throws Resources.NotFoundException for an id with
								// no such resource. All four extras must therefore name
								// string-array resources.
								String[] files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(typesResId);
								builder.description = unexpandedList.description;
								builder.author = unexpandedList.author;
								builder.artwork = unexpandedList.artwork;
								builder.category = unexpandedList.category;
								expandedPlaylist = builder.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked first, so a cancel during expand or build reports
					// CANCELLED_EXPANDING even if a playlist was built.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
				        // AudioService is notified before the broadcast goes out and before
				        // currentPlaylist is replaced.
				        AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent result = new Intent();
							result.setAction(ACTION_PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							result.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(result);
						}
						// Saving moves the status on to SAVING, then SAVED or ERROR_SAVING, so the
						// persisted EXPANDED lasts only until the save finishes.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, playlistFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds. If nothing has been loaded or expanded
				// yet, the job reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel handled in onStartCommand
			}
		}
	}
	
	
	/**
	 * Returns null unless the file loads without failure or cancellation and is fresh enough, and
	 * leaves the reason in status. nowMillis is taken before loading, so time spent reading does
	 * not count toward the file's age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long nowMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.hasFailed() && !loader.isCancelled()) {
					// neither failed nor cancelled
					long fileAgeMillis = nowMillis - loader.timestamp;
					// Example with the default day of 86,400,000 ms: a file stamped 25 hours ago
					// has an age of 90,000,000 ms and is STALE. A timestamp later than now gives a
					// negative age and is STALE too.
					if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);   // stale, so don't load it
						return playlist;
					}
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist here, before onHandleIntent checks for
					// cancellation.
					AudioService.onPlaylistLoaded(playlist);
				} else if (loader.hasFailed()) {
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
	
	
	/**
	 * On success this sets SAVED and broadcasts the filename. A null playlist, a null or empty
	 * filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) { 
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		// Something went wrong during save operation
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	/**
	 * The field is what broadcastError reports. The persisted copy is what getStatus and the
	 * static is-methods read.
	 */
	private void setStatus(PlaylistStatus status) {
		// Store status in field and persist it
		this.status = status;
		persistStatus(STATUS, status);
	}
	
	
	private void broadcastPlaylistSaved(String filename) {
		Intent result = new Intent();
		result.setAction(ACTION_PLAYLIST_SAVED);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(result);
	}
	
	
	/**
	 * EXTRA_STATUS carries the current status, so every caller sets the failure status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorResult = new Intent();
		errorResult.setAction(ACTION_ERROR);
		errorResult.addCategory(Intent.CATEGORY_DEFAULT);
		errorResult.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorResult.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorResult.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(errorResult);
	}
	

	/**
	 * commit writes to storage before it returns, unlike apply.
	 */
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences =
		      getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
}
