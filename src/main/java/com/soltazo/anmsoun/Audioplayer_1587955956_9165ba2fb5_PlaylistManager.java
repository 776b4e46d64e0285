/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each step writes its PlaylistStatus both to a
 * volatile field and to private shared preferences, so other components can poll it through the
 * static read helpers. The latest loaded or expanded playlist is kept in a static field that
 * EXPAND and SAVE read as their input, so one of those must be set first for them to produce
 * anything. A CANCEL request is acted on in onStartCommand on the main thread, where it flags the
 * service and the live loader or expander while the worker may still be busy.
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
 * The worker handles one intent at a time, replacing playlistLoader and playlistExpander per
 * request, while onStartCommand and onDestroy read them from the main thread; this is why those
 * fields are volatile.
 */
public class Audioplayer_1587955956_9165ba2fb5_PlaylistManager extends IntentService {
	/**
	 * Broadcast actions use this same prefix followed by "broadcast.", and getActionPrefix returns
	 * it.
	 */
	private static final String PACKAGE_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587955956_9165ba2fb5.PlaylistManager.";
	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

	/** Keys for the intent extras */
	private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RESID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RESID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RESID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RESID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * Zero or negative turns off the staleness check in loadPlaylist; when the extra is absent,
	 * LOAD uses one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * Read only for EXPAND, and only honoured when the filename extra is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/** Name of the shared preferences holding the persisted state */
	private static final String PREFS_NAME = "com.soltazo.anmsoun.Audioplayer_1587955956_9165ba2fb5.PlaylistManager";
	/** Keys for persisting any thread state */
	private static final String STATUS_KEY = "STATUS";

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status;
	// Broadcast local state notifications using the appropriate local broadcast manager
	private LocalBroadcastManager broadcaster;

	// The current playlist
	private static Playlist currentPlaylist;

	// Set when the thread is cancelled
	private volatile boolean cancelled;

	// Loader object for a playlist
	private volatile Playlist.PlaylistLoader playlistLoader;
	// Expander object for a playlist
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * UNKNOWN is held in memory only; nothing is persisted until the first setStatus, so
	 * readStatus still returns what an earlier instance stored.
	 */
	public Audioplayer_1587955956_9165ba2fb5_PlaylistManager() {
		super("Audioplayer_1587955956_9165ba2fb5_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * A max age of zero makes loadPlaylist accept the file whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1587955956_9165ba2fb5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return PACKAGE_PREFIX;
	}

	/**
	 * Reads the persisted status, not the field, so any component holding a context can ask;
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * With no preferences object or no stored key, the answer is UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = null;
		sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(STATUS_KEY)) {
			final String sstatus = sharedPrefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(sstatus);
		}
		return result;
	}

	/**
	 * Static, so the playlist is shared across service instances and with callers outside the
	 * service; both playlist broadcasts set it before they are sent.
	 */
	static void setCurrentPlaylist (final Playlist list) {
		currentPlaylist = list;
	}


	static Playlist getCurrentPlaylist () {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before onHandleIntent runs, since every broadcast method sends through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * SAVING is excluded because savePlaylist reuses playlistLoader to write the file, so during a
	 * save that field holds the save's loader, not a load.
	 */
	@Override
	public void onDestroy() {
		// Cancel any loading still in progress, unless we're saving
		if (status != PlaylistStatus.SAVING &&
				playlistLoader != null &&
				(playlistLoader.isRunning() || playlistLoader.isPending())) {
			// The loader is cancelled by setting its state directly, while the expander has a
			// cancel method.
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread; each branch except CANCEL sets a status first and reports its
	 * outcome through at least one broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent i) {
		// Null intents are ignored and leave the persisted status untouched.
		if (i == null) {
			return;
		}

		final String action = i.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = i.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day
			final long maxAgeMillis = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					DateUtils.DAY_IN_MILLIS);
			// Fails before any loader is created, so playlistLoader keeps whatever an earlier
			// request left there.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			final Playlist list = loadPlaylist(filename, maxAgeMillis);
			// A cancel wins over the load result even when a list was returned; an expander left
			// cancelled by an earlier EXPAND in this instance also trips this check.
			if (cancelled ||
					(playlistLoader != null && playlistLoader.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// A null list leaves status at STALE, NOT_FOUND or ERROR_LOADING; that status goes into
			// the broadcast.
			if (list != null) {
				broadcastPlaylistLoaded(list, filename);
			} else {
				broadcastPlaylistNotLoaded(filename);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Read once into a local, so a later setCurrentPlaylist cannot swap the source midway.
			final Playlist source = currentPlaylist;
			if (source == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String sourceId = source.id;
			// Each id names a string array resource; the four arrays reach expand in the same
			// order.
			final int filesResId = i.getIntExtra(EXTRA_FILES_RESID, 0);
			final int titlesResId = i.getIntExtra(EXTRA_TITLES_RESID, 0);
			final int descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RESID, 0);
			final int trackTypesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RESID, 0);
			// Filename, if present, is the file to save into
			final String filename = i.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test; savePlaylist then reports ERROR_SAVING after the
			// expanded broadcast.
			final boolean saveAfterExpanding = !"".equals(filename) &&
					i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist result = null;
			// The flag is checked once here; a cancel arriving later is seen only through the
			// expander's own state.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, source.id);
				return;
			} else {
				if (source != null) {
					final Resources r = this.getResources();
					if (r != null) {
						// Replaces any earlier expander, so a cancel from onStartCommand or
						// onDestroy targets the one for this request.
						playlistExpander = new Playlist.PlaylistExpander(source.id, source.name);
						if (playlistExpander != null) {
							// The fields of the PlaylistExpander are configured
							// from those of the source playlist.
							final String[] files = r.getStringArray(filesResId);
							final String[] titles = r.getStringArray(titlesResId);
							final String[] descriptions = r.getStringArray(descriptionsResId);
							final String[] trackTypes = r.getStringArray(trackTypesResId);
							// Only description, artwork, author and category are copied from the
							// source; id and name go to the constructor.
							playlistExpander.description = source.description;
							playlistExpander.artwork = source.artwork;
							playlistExpander.author = source.author;
							playlistExpander.category = source.category;
							final Playlist.PlaylistExpander pl =
									playlistExpander.expand(files, titles, descriptions, trackTypes);
							result = pl.build();
						}
					}
				}
			}

			// Checked after building, so a cancel arriving during expand or build discards the
			// result.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourceId);
				return;
			}
			if (result != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the result before broadcastPlaylistExpanded makes it the
				// current playlist.
				AudioService.onPlaylistExpanded(result);
				// Status is updated before broadcasting, so that if any handler for
				// the broadcast access the persisted data (local preferences), it
				// will have the status and not a "stale" one.
				broadcastPlaylistExpanded(result);
				// Runs after the expanded broadcast, so receivers first see EXPANDED and then
				// SAVED or ERROR_SAVING in a second broadcast.
				if (saveAfterExpanding) {
					savePlaylist(result, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, sourceId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Set before the null checks in savePlaylist, so a SAVE with no current playlist goes
			// SAVING then ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			// sourcePlaylist can be null
			final Playlist sourcePlaylist = currentPlaylist;
			final String filename = i.getStringExtra(EXTRA_FILENAME);
			savePlaylist(sourcePlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before super queues it for the worker, so a
	 * cancel reaches a load or expand that is already running.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Never cleared, so every later LOAD or EXPAND handled by this instance takes its
				// cancelled path.
				cancelled = true;
				// Force playlistLoader and playlistExpander to drop out ASAP
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// The service is asked to stop after the flags are set; onDestroy repeats the
				// cancellation for any helper still running or pending.
				stopSelf();
			}
		}
		return super.onStartCommand (intent, flags, startId);
	}

	/**
	 * Returns a Playlist only when the file loads, is not cancelled, did not fail and is fresh;
	 * other outcomes return null, and apart from cancellation each sets the status that explains
	 * why.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist result = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) {
			return result;
		}

		try {
			// Taken before load, so time spent loading does not count toward the file's age.
			final long epoch = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
				final long lastModified = playlistLoader.timestamp;
				// With the one-day default of 86,400,000 ms, a timestamp 90,000,000 ms before
				// epoch gives diffMillis 90,000,000 and STALE; one 1,000 ms after epoch gives
				// -1,000, also STALE.
				final long diffMillis = epoch - lastModified;

				// A playlist older than maxAgeMillis, or dated in the future, is stale
				if (maxAgeMillis > 0 && (diffMillis < 0 || diffMillis > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					result = playlistLoader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is notified here, before onHandleIntent sends the loaded
					// broadcast.
					AudioService.onPlaylistLoaded(result) ;
				}
			} else if (playlistLoader.hasFailed()) {
				// A cancelled loader sets no status here; onHandleIntent then records
				// CANCELLED_LOADING.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			// This catch must stay ahead of the IOException one, because FileNotFoundException is
			// its subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return result;
	}

	/**
	 * Any path that does not finish the write, including a null playlist or an empty filename,
	 * reports ERROR_SAVING. SAVED is set only after save returns without an exception.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// Stays false on an IOException, which is printed and then reported through the shared
		// error path below.
		boolean success = false;
		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);

				// A loader built from the playlist does the writing, replacing any load-time
				// loader in the field.
				playlistLoader = new Playlist.PlaylistLoader(playlist);
				if (playlistLoader != null) {
					try {
						playlistLoader.save(this, filename);
						success = true;
						setStatus(PlaylistStatus.SAVED);
						// SAVED is persisted before the broadcast, the same order used for every
						// other result.
						broadcastPlaylistSaved(filename);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change goes through here, so the field and the preferences stay in step.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS_KEY, status);
	}

	private void persistStatus (final String key, final PlaylistStatus status) {
		SharedPreferences sharedPrefs =
				this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows and readStatus in a receiver sees it.
				editor.commit();
			}
		}
	}



	/**
	 * Does nothing for a null list; otherwise it makes the list current before the broadcast is
	 * sent.
	 */
	private void broadcastPlaylistLoaded(final Playlist list, final String filename) {
		if (list != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(PACKAGE_PREFIX + "broadcast." + "PLAYLIST_LOADED");
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Current playlist for the service is the playlist we just loaded
			setCurrentPlaylist(list);
			localIntent.putExtra(EXTRA_FILENAME, filename);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}

	/**
	 * Carries the filename and status but no playlist id.
	 */
	private void broadcastPlaylistNotLoaded(final String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(PACKAGE_PREFIX + "broadcast." + "PLAYLIST_NOT_LOADED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}

	/**
	 * Like broadcastPlaylistLoaded, but the intent carries only the playlist id, not a filename.
	 */
	private void broadcastPlaylistExpanded(final Playlist list) {
		if (list != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(PACKAGE_PREFIX + "broadcast." + "PLAYLIST_EXPANDED");
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Current playlist for the service is the expanded playlist
			setCurrentPlaylist(list);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(PACKAGE_PREFIX + "broadcast." + "PLAYLIST_SAVED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}

	/**
	 * Null extras are omitted rather than sent; expand errors pass a playlist id, while load and
	 * save errors pass a filename.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(PACKAGE_PREFIX + "broadcast." + "ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status is included in the broadcast
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(localIntent);
	}
}
