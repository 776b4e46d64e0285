/*
 * Loads a playlist from a file, expands it with track data from string-array resources, and saves
 * it back, reporting each outcome as a local broadcast. Work runs one intent at a time on the
 * worker thread in onHandleIntent, while a CANCEL intent is caught earlier in onStartCommand on
 * the main thread so it can flag the loader or expander that is running. The last loaded or
 * expanded playlist sits in a static field that EXPAND and SAVE read, so EXPAND needs a prior
 * successful LOAD or a setCurrentPlaylist call. Every setStatus call also writes the status to
 * shared preferences, where getStatus and the is... helpers read it.
 */
package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587955735_61c5f45516_PlaylistManager extends IntentService {
	/**
	 * Holds the loader of the latest load or save; volatile because onStartCommand and onDestroy
	 * read it on the main thread while the worker thread replaces it.
	 */
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never reset in this instance, so LOAD and EXPAND intents handled
	 * after it by the same instance also end as cancelled.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * The preferences file name also serves as the prefix for every action and broadcast name
	 * below.
	 */
	private static final String SHARED_PREFS_FILE_NAME = "com.soltazo.anmsoun.Audioplayer_1587955735_61c5f45516.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	private static final String ACTION_PREFIX = SHARED_PREFS_FILE_NAME + ".";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.extra.";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	/**
	 * Static, so it outlives a single service instance and carries the playlist from one intent to
	 * the next and to callers of getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1587955735_61c5f45516_PlaylistManager() {
		super("Audioplayer_1587955735_61c5f45516_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (storage != null) {
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while the status is SAVING, so a save in progress is not
		// cancelled.
		if (status != PlaylistStatus.SAVING && storage != null
				&& (storage.isRunning() || storage.isPending())) {
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is one day. A value of 0 or less turns off the age check.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING and returns non-null
				// only after FRESH; a cancelled load returns null with the status still LOADING.
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);

				// An expander left from an earlier EXPAND is still in its field, so its cancelled
				// state also counts here.
				if (cancelled || (storage != null && storage.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist == null) {
					final Intent response = new Intent();
					response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					response.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing loaded: STALE, NOT_FOUND or
					// ERROR_LOADING.
					response.putExtra(EXTRA_STATUS, status.name());
					response.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(response);
				} else if (playlist != null) {
					final Intent response = new Intent();
					response.setAction(BROADCAST_PLAYLIST_LOADED);
					response.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before the broadcast so receivers calling getCurrentPlaylist see the
					// new playlist.
					currentPlaylist = playlist;
					response.putExtra(EXTRA_FILENAME, filename);
					response.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(response);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so a concurrent setCurrentPlaylist cannot swap the
				// playlist mid-expansion.
				final Playlist playlist = currentPlaylist;

				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String name = playlist.id;
				// The default 0 is no valid resource id, and getStringArray throws
				// Resources.NotFoundException for it, so callers must pass all four ids.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;

				// A null filename passes this test; savePlaylist then rejects it and broadcasts
				// ERROR_SAVING.
				if (!("".equals(filename))) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				Playlist newPlaylist = null;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					final Resources res = getResources();

					if (res != null) {
						// Stored in the field rather than a local so onStartCommand and onDestroy
						// can cancel this expansion.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

						if (expander != null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.artwork = playlist.artwork;
							expander.category = playlist.category;
							newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// A cancellation during expansion wins even when a playlist was built, giving
				// CANCELLED_EXPANDING.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, name);
					return;
				}

				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before the broadcast, and the expanded playlist then
					// replaces the shared current one.
					AudioService.onPlaylistExpanded(newPlaylist);

					if (newPlaylist != null) {
						final Intent response = new Intent();
						response.setAction(BROADCAST_PLAYLIST_EXPANDED);
						response.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = newPlaylist;
						response.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(response);
					}

					// The save runs in the same intent, so the status moves EXPANDED, SAVING, then
					// SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(newPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, name);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current; a null playlist or an empty filename ends as
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing.
			}
		}
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		// A max age of 0 turns off the age check, so this load accepts the file whatever its
		// timestamp, unlike the one-day default.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587955735_61c5f45516_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		storage = new Playlist.PlaylistLoader();

		if (storage != null) {
			try {
				final long now = System.currentTimeMillis();
				storage.load(this, filename);

				if (!storage.isCancelled() && !storage.hasFailed()) {
					// With the one-day default of 86,400,000 ms, a file stamped 90,000,000 ms ago
					// is STALE; a timestamp in the future gives a negative age and is STALE too.
					final long ageMillis = now - storage.timestamp;

					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}

					final Playlist playlist = storage.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
					return playlist;
				} else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return null;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The new loader wraps the playlist and replaces the field; onDestroy skips cancelling
			// it because the status is SAVING.
			storage = new Playlist.PlaylistLoader(playlist);

			if (storage == null) {
				return;
			}

			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		// Reached for a null playlist, a null or empty filename, or a failed write.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field feeds this instance's broadcasts; the preference lets other components read the
	 * status through getStatus.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent response = new Intent();
		response.setAction(BROADCAST_PLAYLIST_SAVED);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(response);
	}

	private void broadcastError(final String filename, final String playlistId) {
		final Intent response = new Intent();
		response.setAction(BROADCAST_ERROR);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell a cancellation from a failure, since both arrive as
		// the same ERROR broadcast.
		response.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			response.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			response.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(response);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		Audioplayer_1587955735_61c5f45516_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Reads the persisted value, so it reflects the last setStatus even after the service has
	 * stopped, and gives UNKNOWN when nothing was ever written; valueOf throws
	 * IllegalArgumentException if the stored string names no constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		final SharedPreferences shp = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;

		if (shp != null && shp.contains(PREF_STATUS)) {
			return PlaylistStatus.valueOf(shp.getString(PREF_STATUS, defaultStatus.name()));
		}

		return defaultStatus;
	}

	private void saveStatusPref(final String key, final PlaylistStatus status) {
		final SharedPreferences shp = getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);

		if (shp != null) {
			final SharedPreferences.Editor editor = shp.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the status is on disk
				// before the next step runs.
				editor.commit();
			}
		}
	}

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Nothing resets the stored status when work stops without a final setStatus, so a load or
	 * expansion that is interrupted leaves LOADING or EXPANDING in place.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
