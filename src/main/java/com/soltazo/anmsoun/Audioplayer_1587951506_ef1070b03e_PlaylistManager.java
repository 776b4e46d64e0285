/*
 * Runs the playlist work for one player. LOAD reads a saved playlist from a file and checks its
 * age, EXPAND builds a larger playlist from the current one plus string-array resources, and SAVE
 * writes the current playlist to a file. onHandleIntent routes each action, every step records its
 * progress through setStatus, and each outcome leaves as a broadcast whose extras carry the
 * status, filename and playlist ID. A successful load or expansion replaces the static
 * currentPlaylist before broadcasting, while CANCEL is acted on in onStartCommand by setting a
 * flag and cancelling the loader or expander.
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
 * IntentService that handles one intent at a time on its own worker thread. Status is kept both in
 * a field and in shared preferences, so the static helpers can read it from any context. Results
 * go out through LocalBroadcastManager, so only receivers in this process see them.
 */
public class Audioplayer_1587951506_ef1070b03e_PlaylistManager extends IntentService {
	/**
	 * Broadcast: The playlist was successfully loaded from a file. An extra is
	 * provided to supply the playlist ID.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast: The playlist was not loaded from a file. An extra is provided
	 * whose value is the current status.
	 */
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast: The playlist was successfully expanded. An extra is provided
	 * to supply the playlist ID.
	 */
	private static final String ACTION_PLAYLIST_EXPANDED = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast: The playlist was successfully saved. An extra is provided to
	 * supply the filename that was used to save it.
	 */
	private static final String ACTION_PLAYLIST_SAVED = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Broadcast: Loading, expanding or saving the playlist failed or was
	 * cancelled. Extras supply the status and, where known, the filename and
	 * the playlist ID.
	 */
	private static final String ACTION_ERROR = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.broadcast.ERROR";

	/**
	 * Action: Load the playlist from the file provided in the
	 * <em>{@value #EXTRA_FILENAME}</em> extra.
	 */
	private static final String ACTION_LOAD = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.action.LOAD";

	/**
	 * Strongly recommended extra for <em>{@value #ACTION_LOAD}</em>: The file
	 * name to load the playlist from. The filename that was used to load the
	 * playlist is included with any reported error or the
	 * {@value #ACTION_PLAYLIST_LOADED} broadcast.
	 */
	private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";

	/**
	 * Optional extra for <em>{@value #ACTION_LOAD}</em>: the maximum age in
	 * milliseconds of a playlist saved in a file. If the file contains a
	 * playlist older than the max age, then we will not load it and instead
	 * will broadcast {@value #ACTION_PLAYLIST_NOT_LOADED} with a status of
	 * {@link PlaylistStatus#STALE STALE}.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Action: Expand the current playlist with the tracks given by the
	 * string-array resources named in the resource ID extras.
	 */
	private static final String ACTION_EXPAND = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.action.EXPAND";

	/**
	 * Action: Save the currently-loaded playlist to a file. A file name must be
	 * supplied via the {@value #EXTRA_FILENAME} extra.
	 */
	private static final String ACTION_SAVE = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.action.SAVE";

	/**
	 * Action: Cancel any in-progress loading or expansion and stop the
	 * service.
	 */
	private static final String ACTION_CANCEL = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.action.CANCEL";

	/**
	 * Optional extra for <em>{@value #ACTION_EXPAND}</em>: If this boolean
	 * value is present and set to <em>true</em>, then the playlist will be
	 * saved once expansion is complete. The filename used is provided by
	 * <em>{@value #EXTRA_FILENAME}</em>.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * The value is PlaylistStatus.name(), so a receiver can restore the constant with
	 * PlaylistStatus.valueOf.
	 */
	private static String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
	/**
	 * Sent with the loaded and expanded broadcasts, and with error broadcasts when the ID is
	 * known. The value is the playlist's id field.
	 */
	private static String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Static, so it is shared by every service instance. It is replaced only after a successful
	 * load or expansion.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile fields are written by onStartCommand on the main thread and read by onHandleIntent
	 * on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Nothing in this class resets this flag. Once set, every later LOAD or EXPAND handled by the
	 * same instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * This field is not cleared after use, so the loader just used by loadPlaylist is the one
	 * whose isCancelled the LOAD branch tests afterwards.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * The LOAD branch also reads this field's isCancelled, including for an expander left over
	 * from an earlier EXPAND handled by this instance.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set in onCreate, and every broadcast goes through it, so no send can happen before onCreate
	 * has run.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * The four resource ID extras name string-array resources that EXPAND reads and passes to
	 * expand in the order files, titles, descriptions, track types.
	 */
	private static String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	private static String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	private static String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * This preferences file holds the status under PREF_STATUS, and readStatus and saveStatus both
	 * open it in MODE_PRIVATE.
	 */
	private static String PREFS_NAME = "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager";
	private static String PREF_STATUS = "STATUS";

	public Audioplayer_1587951506_ef1070b03e_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1587951506_ef1070b03e_PlaylistManager");
	}

	/**
	 * Whether the playlist is currently being expanded.
	 *
	 * @return true if expansion is in progress.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, so it answers even when no service instance exists. It
		// reports the last status written.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Whether the playlist is currently being loaded or expanded.
	 *
	 * @return true if loading or expansion is in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		// Only the in-progress statuses count. Finished ones such as FRESH, EXPANDED or SAVED give
		// false.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Whether the playlist is currently being saved or expanded.
	 *
	 * @return true if saving or expansion is in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		// A save after expanding also stores SAVING, but EXPANDED is stored briefly between the
		// two, so this can read false for that moment.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Every ACTION_ constant here starts with this string, while the EXTRA_ keys use a shorter
	 * prefix without the player's name.
	 */
	public static String getActionPrefix() {
		return "com.soltazo.anmsoun.Audioplayer_1587951506_ef1070b03e.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Replaces the shared playlist directly, without sending a broadcast or changing the status.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Create an Intent to load a particular Playlist.
	 *
	 * @param filename
	 *            the file name of the playlist to load
	 * @return the Intent to use with startService()
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The explicit component plus ACTION_LOAD routes the intent to this service's LOAD branch
		// in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587951506_ef1070b03e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check, because only a positive value is tested.
		// Leaving the extra out would apply the one-day default instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Attempt to read the playlist from the given file. A positive
	 * maxAgeMillis rejects a saved playlist that is older than that, or that
	 * carries a time in the future.
	 *
	 * @return the playlist, or <em>null</em> if we were unable to load one
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Kept in a field so that onStartCommand and onDestroy can cancel it.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Age is measured from the start of loading. Example: start 10,000 ms and
				// timestamp 4,000 ms give an age of 6,000 ms, which is stale with a max of 5,000
				// ms. A negative age means the saved time is in the future.
				long start = System.currentTimeMillis();
				// Exceptions thrown here are caught below, and any other outcome is read back from
				// the loader's state.
				loader.load(this, filename);
				// A cancelled or failed load that throws nothing returns null. A cancelled one
				// leaves the status as the caller set it.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = start - loader.timestamp;
					if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is built only after the age check passes, so a stale file
						// produces no playlist object.
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before the loaded broadcast is sent.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so it must be caught before the general
				// handler.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// The stack trace is printed and the exception is not rethrown, so the caller sees
				// only a null result and the status.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Returns null for stale, missing, failed or cancelled loads. The status tells these
		// apart, except that a cancel leaves it at LOADING.
		return playlist;
	}

	/**
	 * Get the PlaylistManager status from the supplied context's
	 * shared-preferences.
	 *
	 * @param context
	 *            the context from which we will get the shared-preferences
	 * @return the PlaylistManager status if it was found, otherwise
	 *         {@link PlaylistStatus#UNKNOWN}
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Reads the same file and key that saveStatus writes, so any context in the process sees
		// the status the service last committed.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
			// A stored name that matches no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Null and empty filenames are both rejected without touching the loader.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			// filename may be null here, and sendErrorBroadcast then leaves out the filename
			// extra.
			sendErrorBroadcast(filename, null);
		} else {
			// This is also reached from EXPAND's save step, where the status was EXPANDED until
			// this line.
			setStatus(PlaylistStatus.SAVING);
			// This reuses the loader field. onDestroy leaves it running while the status is
			// SAVING, so a save can finish.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					// An IOException from save skips both the SAVED status and the saved
					// broadcast.
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSavedBroadcast(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendErrorBroadcast(filename, null);
				}
			}
		}
	}

	/**
	 * The field and the preference must stay in step. Broadcasts read the field, and other
	 * components read the preference.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The field is written before the preference, so a broadcast sent right after setStatus
		// reads the new value.
		status = newStatus;
		saveStatus(PREF_STATUS, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				// Stored as the enum's name, which readStatus turns back into the constant with
				// valueOf.
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus in this process sees the new value
				// once setStatus returns.
				editor.commit();
			}
		}
	}

	private void sendErrorBroadcast(String filename, String playlistID) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		// Every broadcast here adds CATEGORY_DEFAULT, so a receiver's IntentFilter must list that
		// category to match.
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so setStatus must be called before this method.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		// LocalBroadcastManager delivers the intent later on the main thread, not inside this
		// call.
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void sendPlaylistSavedBroadcast(String filename) {
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Unlike error broadcasts, this one always carries the filename, because savePlaylist
		// sends it only for a non-empty name.
		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here, before any intent is handled, because every send uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancel any active loader (unless saving) or expander when the service
	 * is destroyed.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			// The loader is cancelled by writing its state directly, the same way onStartCommand
			// does it.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			// Expanders are cancelled through cancel(), unlike loaders.
			expander.cancel();
		}
		// The superclass call comes last, after both cancellations.
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename;
		String playlistID;
		Playlist playlist;

		// A null intent is ignored.
		if (intent == null)
			return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename check, so even a rejected request passes
			// through it.
			setStatus(PlaylistStatus.LOADING);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null);
			} else {
				// Example with the default max age: a file saved 25 hours before loading
				// (90,000,000 ms) is older than 86,400,000 ms and comes back null with STALE. The
				// 0 set by createLoadIntent skips this test.
				playlist = loadPlaylist(filename, maxAgeMillis);
				// Any cancel signal wins over the result. A loaded playlist is then discarded and
				// does not become current.
				if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
					if (playlist != null) {
						if (playlist != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so receivers that call getCurrentPlaylist
							// see the new playlist.
							currentPlaylist = playlist;
							playlistID = playlist.id;
							playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
							broadcastManager.sendBroadcast(playlistLoadedIntent);
						}
					} else {
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Here the status is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(playlistNotLoadedIntent);
					}
				} else {
					// CANCELLED_LOADING replaces whatever status loadPlaylist set, including FRESH
					// after a successful load.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			boolean saveAfterExpanding;
			Playlist expandedPlaylist;

			// EXPANDING is stored before any check, so the is* helpers report it from the start of
			// the request.
			setStatus(PlaylistStatus.EXPANDING);
			playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				// Neither a filename nor a playlist ID is known here, so the error broadcast
				// carries only the status.
				sendErrorBroadcast(null, null);
			} else {
				playlistID = playlist.id;
				 // Missing resource ID extras default to 0. getStringArray throws
				 // Resources.NotFoundException for 0, because no resource has that ID.
				 int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				 int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				 int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				 int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				 filename = intent.getStringExtra(EXTRA_FILENAME);
				 // Only an empty filename disables saving. A null filename still triggers the
				 // save, which then reports ERROR_SAVING.
				 saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// The flag is checked once, before any work. A cancel that arrives after this
				// point is seen only through expander.isCancelled below.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlist.id);
					expandedPlaylist = null;
					// Returns straight away and skips the result checks below.
					return;
				} else {
					if (playlist == null) {
						expandedPlaylist = null;
				} else {
					Resources resources;
					resources = getResources();
					if (resources != null) {
						// Kept in a field so a cancel can reach it while tracks are being added.
						expander = new Playlist.PlaylistExpander(playlist.id,	playlist.name);
						if (expander != null) {
							String[] files;
							String[] titles;
							String[] descriptions;
							String[] trackTypes;

							// All four arrays are read before expanding. An exception here leaves
							// the status at EXPANDING, because nothing in this branch catches it.
							files = resources.getStringArray(filesResID);
							titles = resources.getStringArray(titlesResID);
							descriptions = resources.getStringArray(descriptionsResID);
							trackTypes = resources.getStringArray(trackTypesResID);
							// Metadata is copied from the current playlist. Only the tracks come
							// from the resource arrays.
							expander.description = playlist.description;
							expander.artwork = playlist.artwork;
						    expander.author = playlist.author;
							expander.category = playlist.category;
							// The result is a separate object assigned to expandedPlaylist, and
							// currentPlaylist is reassigned only further down.
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
				}
 				}
				// If the expander was cancelled, its result is dropped even when the build
				// succeeded.
				if (expander == null || !expander.isCancelled()) {
					if (expandedPlaylist != null) {
						// Status and AudioService are updated before the broadcast, so receivers
						// already see EXPANDED.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers see the expanded
							// playlist as current.
							currentPlaylist = expandedPlaylist;
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(playlistExpandedIntent);
						}
						if (saveAfterExpanding) {
							// Saving runs after the expanded broadcast, so the status moves
							// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Reached when no expanded playlist was produced, for example when
						// getResources returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistID);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Set before the checks inside savePlaylist, so isSavingOrExpanding is true from the
			// moment the intent is handled.
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever playlist is current at this moment. Before any load this is null, and
			// savePlaylist then reports ERROR_SAVING.
			playlist = currentPlaylist;
			filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
         } else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand()
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips the cancel check and goes straight to the superclass.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// onStartCommand runs on the main thread before the intent is queued, so
				// cancelling takes effect while the worker is still busy.
				cancelled = true;
				// Cause any loader in use to terminate
				if (loader != null) {
					// The loader state is written here even while a save is running, unlike
					// onDestroy, which spares a loader whose status is SAVING.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// This triggers onDestroy, which cancels again. Work already on the worker thread
				// continues until the loader or expander notices.
				stopSelf();
			}
		}

		// The super call queues the intent for onHandleIntent. CANCEL intents reach it too and do
		// nothing there.
		return super.onStartCommand(intent, flags, startId);
	}
}
