/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread, picking
 * the branch from the intent's action string, and reports each outcome as a local broadcast
 * carrying filename, playlist id or status extras. Every status change goes through setStatus,
 * which writes a volatile field and a private shared-preferences entry, so the static helpers such
 * as isExpanding can read progress from any ContextWrapper without reaching the service. The
 * playlist in use is kept in a static field: expand and save read it, and a successful load or
 * expand replaces it. Cancel intents are caught in onStartCommand on the main thread, so they can
 * flag the running loader or expander while the worker is still busy.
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
 * An {@link IntentService} subclass that loads, expands and saves playlists on
 * a separate handler thread and reports the results through local broadcasts.
 */
public class Audioplayer_1587948672_e8e77e4789_PlaylistManager extends IntentService {
	/**
	 * Both the incoming actions and the outgoing broadcast actions are built on this prefix, and
	 * getActionPrefix exposes it; extras use the separate EXTRA_PREFIX below.
	 */
	private static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587948672_e8e77e4789.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.";
	
	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
	 * the main thread; broadcasts send its name as the reason for an outcome.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static final String PREFS_FILE = "com.soltazo.anmsoun.Audioplayer_1587948672_e8e77e4789.PlaylistManager";
	private static final String STATUS_PREF = "STATUS";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * The default when a load intent has no max-age extra.
	 */
	private static final long ONE_DAY_IN_MILLISECS = DateUtils.DAY_IN_MILLIS;
	
	/**
	 * Replaced by each load and by each save, so while SAVING it holds the save loader, which
	 * onDestroy deliberately leaves alone.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so the playlist outlives this service instance and is shared with callers of the
	 * static accessors.
	 */
	private static Playlist currentPlaylist;
	
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Set only by a cancel intent and not cleared within this instance, so a load or expand
	 * handled after it on the same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	


	public Audioplayer_1587948672_e8e77e4789_PlaylistManager() {
		super("Audioplayer_1587948672_e8e77e4789_PlaylistManager");
	}

	/**
	 * Creates and returns intent that will instruct service to load playlist
	 * from given file.
	 * 
	 * @param ctx
	 *            caller context used to create intent
	 * @param filename
	 *            full path and name of file to load
	 * @return intent for invoking the service
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx,
				Audioplayer_1587948672_e8e77e4789_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so the one-day default
		// applies only to intents that lack this extra.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; because the value lives in preferences, it
	 * can still report the last status after the service has stopped.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_PREF)) {
				ret = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return ret;
	}

	static boolean isExpanding(ContextWrapper context) {
		boolean ret = (readStatus(context) == PlaylistStatus.EXPANDING);
		return ret;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean ret = (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
		return ret;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean ret = (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
		return ret;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running load loader is marked cancelled, but not while saving, when the
		// field holds the save loader.
		if ((status != PlaylistStatus.SAVING) && (loader != null)) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent) This
	 *      implementation is called on a HandlerThread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is missing.
				final long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);
				// A null or empty filename is rejected with ERROR_LOADING before any loader is
				// created.
				if ((filename != null) && !filename.equals("")) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Checked after loading returns, so a cancel that arrived mid-load wins even
					// if a playlist was produced.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// On a null result the status already set by loadPlaylist, such as STALE,
					// NOT_FOUND or ERROR_LOADING, is sent so receivers learn why.
					if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							// Use an intent to instruct the current Activity to
							// proceed with the loaded playlist
							Intent activityIntent = new Intent();
							activityIntent.setAction(BROADCAST_LOADED);
							activityIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast is sent, so a receiver
							// that calls getCurrentPlaylist sees the new one.
							setCurrentPlaylist(loadedPlaylist);
							activityIntent.putExtra(EXTRA_FILENAME, filename);
							activityIntent.putExtra(EXTRA_PLAYLIST_ID,
									loadedPlaylist.id);
							localBroadcastManager.sendBroadcast(activityIntent);
						}
					} else {
						Intent activityIntent = new Intent();
						activityIntent.setAction(BROADCAST_NOT_LOADED);
						activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
						activityIntent.putExtra(EXTRA_STATUS, status.name());
						activityIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(activityIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlistToExpand = getCurrentPlaylist();
				if (playlistToExpand != null) {
					String playlistId = playlistToExpand.id;
					// Each array id defaults to 0, so callers must supply all four for the
					// resource lookups below.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean saveAfterExpanding = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is honoured only when the filename is not empty; a null filename
					// still passes here and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist expandedPlaylist = null;
					// A cancel received before expansion starts skips building the expander
					// altogether.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander is seeded with the current playlist's id, name and
							// metadata, so the expanded playlist keeps them.
							expander = new Playlist.PlaylistExpander(
									playlistToExpand.id,
									playlistToExpand.name);
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								expander.author = playlistToExpand.author;
								expander.artwork = playlistToExpand.artwork;
								expander.description = playlistToExpand.description;
								expander.category = playlistToExpand.category;
								expandedPlaylist = expander.expand(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					// A cancel during expand() overrides any result, and the playlist id captured
					// earlier identifies which expansion stopped.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told first; the current playlist is then replaced and
						// the broadcast sent.
						AudioService.onPlaylistExpanded(
								expandedPlaylist);
						if (expandedPlaylist != null) {
							// Use an intent to instruct the current Activity to
							// proceed with the expanded playlist
							Intent activityIntent = new Intent();
							activityIntent.setAction(BROADCAST_EXPANDED);
							activityIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							activityIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							localBroadcastManager
									.sendBroadcast(activityIntent);
						}
						// Runs on the same worker thread, so status moves from EXPANDED to SAVING
						// and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist to expand, so the error broadcast has neither filename
					// nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist itself handles a null current playlist or a missing filename by
				// reporting ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before queueing, which lets a cancel reach a loader or expander
		// the worker is busy with; the intent is still queued, and onHandleIntent ignores it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return (super.onStartCommand(intent, flags, startId));
	}

	/**
	 * Loads a playlist from a file.
	 * 
	 * @param filename
	 *            full path and name of file to load
	 * @param maxAge
	 *            maximum stale age of file in milliseconds
	 * @return the loaded Playlist, or null if unable to load (e.g. file does
	 *         not exist)
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist retrievedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Age of the stored playlist at load start; for example with maxAge one day
					// (86,400,000 ms) and a timestamp 90,000,000 ms earlier, elapsed exceeds
					// maxAge and the result is STALE with a null return.
					long elapsed = startTime
							- loader.timestamp;
					// A negative elapsed, meaning a timestamp after the start time, is also
					// treated as stale.
					if ((maxAge > 0)
							&& ((elapsed < 0) || (elapsed > maxAge))) {
						// stale playlist
						setStatus(PlaylistStatus.STALE);
					} else {
						retrievedPlaylist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified only for a fresh playlist.
						AudioService.onPlaylistLoaded(retrievedPlaylist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return (retrievedPlaylist);
	}

	/**
	 * Null playlist, null or empty filename, and an IOException all end in one ERROR_SAVING
	 * broadcast; only a completed save sets success.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		boolean success = false;
		if ((playlistToSave != null) && (filename != null)
				&& !filename.equals("")) {
			setStatus(PlaylistStatus.SAVING);
			// Setting the loader before setStatus(SAVING) would not matter to onDestroy, which
			// checks status first; here status is already SAVING.
			loader = new Playlist.PlaylistLoader(
					playlistToSave);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					success = true;
					// Send a broadcast to the target activity indicating that
					// the playlist was saved
					broadcastPlaylistSaved(filename);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status before calling, so the extra carries the specific failure or
		// cancellation; null filename or id extras are left out.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The field is written first so this instance's broadcasts use it, then the preference so
	 * static readers see it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatusPreference(STATUS_PREF, newStatus);
	}

	private void putStatusPreference(String key, PlaylistStatus newValue) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newValue.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
}
