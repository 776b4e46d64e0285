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

/**
 * IntentService runs one intent at a time on a worker thread, while onStartCommand runs on the
 * main thread. The volatile fields let a cancel from there reach work in progress. Status is kept
 * both in memory and in shared preferences, so readStatus can report it to other components.
 */
public class Audioplayer_1587957665_c094d6a6e6_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives any one service instance. EXPAND and SAVE work on whatever LOAD or
	 * setCurrentPlaylist left here.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	private static final String TAG = "PlaylistManager";
	private static final String BASE_NAME = "com.soltazo.anmsoun.Audioplayer_1587957665_c094d6a6e6." + TAG;
	private static final String EXTRA_BASE_NAME = "com.soltazo.anmsoun." + TAG;

	// intent actions for this service
	static final String ACTION_LOAD = BASE_NAME + ".action.LOAD";
	static final String ACTION_EXPAND = BASE_NAME + ".action.EXPAND";
	static final String ACTION_SAVE = BASE_NAME + ".action.SAVE";
	static final String ACTION_CANCEL = BASE_NAME + ".action.CANCEL";

	// extras for this service
	static final String EXTRA_FILENAME = EXTRA_BASE_NAME + ".extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = EXTRA_BASE_NAME + ".extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_BASE_NAME + ".extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE_NAME + ".extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE_NAME + ".extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_NAME + ".extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE_NAME + ".extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = EXTRA_BASE_NAME + ".extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_BASE_NAME + ".extra.PLAYLIST_ID";

	// broadcast notifications from the service
	static final String BROADCAST_LOADED = BASE_NAME + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_NOT_LOADED = BASE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_EXPANDED = BASE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_SAVED = BASE_NAME + ".broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = BASE_NAME + ".broadcast.ERROR";

	// Preferences
	static final String PLAYLIST_STATUS = "STATUS";

	// default: stale after 24 hours
	static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

	/**
	 * Sets/resets current playlist 
	 * @param pl new current playlist, null if none
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * Helper method to create an intent to load a playlist
	 */
	static Intent createLoadIntent(Context ctx, String playlistFileName) {
		Intent retval = new Intent(ACTION_LOAD, null, ctx,
				Audioplayer_1587957665_c094d6a6e6_PlaylistManager.class);
		retval.putExtra(EXTRA_FILENAME, playlistFileName);
		// 0 turns off the age check in loadPlaylist, so a playlist loaded through this intent is
		// never reported STALE. The 24-hour default applies only when the extra is absent.
		retval.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return retval;
	}

	/**
	 * @return base name of this service followed by a dot
	 */
	public static String getPrefsName() {
		// This differs from the name readStatus and writeStatus pass to getSharedPreferences,
		// which has no trailing dot.
		return BASE_NAME + ".";
	}

	/**
	 * get status from preferences
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(BASE_NAME,
				MODE_PRIVATE);

		if (sp != null) {
			if (sp.contains(PLAYLIST_STATUS)) {
				// A missing key gives UNKNOWN. valueOf throws IllegalArgumentException if the
				// stored string is not a PlaylistStatus constant name.
				retval = PlaylistStatus.valueOf(sp.getString(PLAYLIST_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}

		return retval;
	}

	/**
	 * is the service expanding the playlist?
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * is the service loading or expanding the playlist?
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		// EXPANDING counts as both loading and saving, since an expand may be followed by a save.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * is the service saving or expanding the playlist?
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return the currently loaded Playlist or null if none.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Must create a default constructor
	public Audioplayer_1587957665_c094d6a6e6_PlaylistManager() {
		// Used to name the worker thread
		super("Audioplayer_1587957665_c094d6a6e6_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast goes through broadcaster, so it must be set here; onCreate always runs
		// before onHandleIntent.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * write status to shared preferences
	 */
	private void writeStatus(String key, PlaylistStatus val) {
		SharedPreferences sp = getSharedPreferences(BASE_NAME,
				MODE_PRIVATE);

		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();

			if (ed != null) {
				ed.putString(key, val.name());
				// commit rather than apply, so the status is on disk before the next step or
				// broadcast and readStatus sees it at once.
				ed.commit(); // synchronous
			}
		}
	}

	/**
	 * write status in memory and call writeStatus() to write locally too
	 */
	private void setStatus(PlaylistStatus val) {
		status = val;

		writeStatus(PLAYLIST_STATUS, val);
	}

	/**
	 * broadcast a message that playlist was saved
	 */
	private void broadcastSaved(String filename) {
		Intent localIntent = new Intent();

		localIntent.setAction(BROADCAST_SAVED);
		// Puts the category into the Intent
		localIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);

		// Broadcasts the Intent
		broadcaster.sendBroadcast(localIntent);
	}

	/**
	 * broadcast error message
	 */
	private void broadcastError(String filename, String playlistName) {
		Intent localIntent = new Intent();

		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		// Sends the status last set by setStatus, so callers set the error status before calling
		// this.
		localIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			localIntent.putExtra(EXTRA_FILENAME, filename);

		if (playlistName != null)
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistName);

		broadcaster.sendBroadcast(localIntent);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish when the service is destroyed; a running or queued
		// expansion is cancelled regardless.
		if (status != PlaylistStatus.SAVING) {
			// while saving, loading or saving is not cancelled on destroy
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					// loading or saving still in progress, so cancel it
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				// expanding still in progress, so cancel it
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				String filename;
				long maxAgeMillisecs;
				Playlist pl;

				// LOADING is written before the filename is checked, so an empty filename still
				// moves the status from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.EXTRA_FILENAME);
				maxAgeMillisecs = intent.getLongExtra(
						Audioplayer_1587957665_c094d6a6e6_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						Audioplayer_1587957665_c094d6a6e6_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);

				if (filename == null || "".equals(filename)) {
					// no file to load from
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				pl = loadPlaylist(filename, maxAgeMillisecs);

				// Any cancel request discards the result, even a playlist that loaded fine. That
				// covers the flag, the loader state or the expander.
				if (!cancelled && (loader == null || !loader.isCancelled())
						&& (expander == null || !expander.isCancelled())) {
					if (pl != null) {
						if (pl != null) {
							Intent localIntent;

							localIntent = new Intent();
							localIntent.setAction(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.BROADCAST_LOADED);
							// Puts the category into the Intent
							localIntent
									.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							// Only this path replaces the current playlist; stale, missing or
							// failed loads keep the previous one.
							currentPlaylist = pl;
							localIntent.putExtra(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.EXTRA_FILENAME,
									filename);
							localIntent.putExtra(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.EXTRA_PLAYLIST_ID,
									pl.id);

							// Broadcasts the Intent
							broadcaster.sendBroadcast(localIntent);
						}
						return;
					} else {
						Intent localIntent;

						// couldn't load

						localIntent = new Intent();

						localIntent.setAction(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.BROADCAST_NOT_LOADED);
						localIntent
								.addCategory(android.content.Intent.CATEGORY_DEFAULT);
						// Here status is STALE, NOT_FOUND or ERROR_LOADING.
						localIntent.putExtra(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.EXTRA_STATUS,
								status.name());
						localIntent.putExtra(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.EXTRA_FILENAME,
								filename);

						broadcaster.sendBroadcast(localIntent);
					}
				} else { // cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// expand
				String filename;
				boolean save;
				Playlist pl;
				int filesResId;
				int titlesResId;
				int descsResId;
				int typesResId;
				// Stays empty unless a current playlist exists; it is sent as EXTRA_PLAYLIST_ID in
				// error broadcasts.
				String playlistName = "";

				setStatus(PlaylistStatus.EXPANDING);

				// nothing to expand without a current playlist
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				} else {
		      		// to reuse playlist name in broadcasts
		      		playlistName = currentPlaylist.id;
				}

				// All four ids must name string-array resources. An absent extra gives 0, which is
				// not a valid resource id.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving happens only when EXTRA_SAVE_AFTER_EXPANDING is true and the filename is
				// not empty. A null filename passes here, and savePlaylist then reports
				// ERROR_SAVING.
				save = (!"".equals(filename) && intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false));

				// With pl null from expandPlaylist, flow continues below. Unless the expander check
				// returns first, the status ends as ERROR_EXPANDING.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistName);
					pl = null;
					return;
				} else {
					pl = expandPlaylist(filesResId, titlesResId, descsResId,
							typesResId, currentPlaylist);
				}

				// Checked after expandPlaylist, because onStartCommand or onDestroy may cancel the
				// expander while expand runs.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistName);
					return;
				}

				if (pl == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistName);
				} else { // ok
					setStatus(PlaylistStatus.EXPANDED);
					
					AudioService.onPlaylistExpanded(pl);

					if (pl != null) { // ok
						Intent localIntent;

						localIntent = new Intent();
						localIntent.setAction(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.BROADCAST_EXPANDED);
						// Puts the category into the Intent
						localIntent
								.addCategory(android.content.Intent.CATEGORY_DEFAULT);
						currentPlaylist = pl;
						localIntent.putExtra(Audioplayer_1587957665_c094d6a6e6_PlaylistManager.EXTRA_PLAYLIST_ID,
								pl.id);

						// Broadcasts the Intent
						broadcaster.sendBroadcast(localIntent);
					}

					// Runs after the EXPANDED broadcast, so receivers see EXPANDED and then SAVED
					// or an error for the same expansion.
					if (save) {
						savePlaylist(pl, filename);
					}
					// savePlaylist() broadcasts the result
				}

			} else if (ACTION_SAVE.equals(action)) {
				// save
				String filename;
				Playlist pl;

				setStatus(PlaylistStatus.SAVING);

				// Saves whatever is current. A null current playlist ends in ERROR_SAVING.
				pl = currentPlaylist;

				filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(pl, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand()
			}
		}
	}

	/**
	 * cancel
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is caught here because intents queue behind the one being handled. The intent
		// still goes to super and is queued, and onHandleIntent ignores it.
		boolean isCancel = intent != null && ACTION_CANCEL
				.equals(intent.getAction());

		if (isCancel) {
			cancelled = true;

			if (loader != null) {
				// cancel loading or saving in progress
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			// onDestroy then runs its own cancellation, and intents still queued are not handled.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * load playlist from file
	 * 
	 * @param filename
	 *            file containing playlist
	 * 
	 * @return Playlist instance or null if none was loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		Playlist retval = null;

		// onStartCommand and onDestroy cancel through this field, so it must be assigned before
		// load starts.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				long savedAt;
				long age;
				long now = System.currentTimeMillis();

				// load from file
				loader.load(this, filename);

				// Returns null. A failure sets ERROR_LOADING, while a cancel leaves the status at
				// LOADING; the caller checks cancellation itself.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return retval;
				}

				savedAt = loader.timestamp;
				// For example, with the 24 h default of 86,400,000 ms, a timestamp 30 h old gives
				// an age of 108,000,000 ms, which is STALE. A negative age, from a future
				// timestamp, is STALE too. A maxAge of 0 or less skips the check.
				age = now - savedAt;

				if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return retval;
				}

				retval = loader.createPlaylist(this);

				setStatus(PlaylistStatus.FRESH);

				AudioService.onPlaylistLoaded(retval);

				return retval;
			} catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}

			// Reached only from the catch blocks, each of which sets the local status.
			setStatus(status);
		}

		return retval;
	}

	/**
	 * save given playlist to file
	 */
	private void savePlaylist(Playlist pl, String filename) {
		// A null playlist, or a null or empty filename, goes straight to ERROR_SAVING.
		if (pl != null && filename != null && !"".equals(filename)) {
			boolean ok = false;

			setStatus(PlaylistStatus.SAVING);

			// Stored in the field so onStartCommand can cancel the save; onDestroy leaves it alone
			// while status is SAVING.
			loader = new Playlist.PlaylistLoader(pl);

			if (loader == null) {
				return;
			}

			try {
				loader.save(this, filename);
				ok = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (ok) {
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
		}

		// Reached both on invalid arguments and when save throws IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * expand given playlist with tracks read from string array resources
	 */
	private Playlist expandPlaylist(int filesResId, int titlesResId,
			int descriptionsResId, int typesResId, Playlist pl) {
		Resources res = getResources();
		Playlist retval = null;

		if (res != null) {
			// Stored in the field before expand so it can be cancelled mid-build. Metadata is
			// copied from pl; the tracks come only from the four arrays.
			expander = new Playlist.PlaylistExpander(pl.id, pl.name);

			if (expander != null) {
				String[] files = res.getStringArray(filesResId);
				String[] titles = res.getStringArray(titlesResId);
				String[] descriptions = res.getStringArray(descriptionsResId);
				String[] types = res.getStringArray(typesResId);

				expander.description = pl.description;
				expander.category = pl.category;
				expander.author = pl.author;
				expander.artwork = pl.artwork;

				retval = expander.expand(files, titles, descriptions, types).build();
			}
		}

		return retval;
	}
}
