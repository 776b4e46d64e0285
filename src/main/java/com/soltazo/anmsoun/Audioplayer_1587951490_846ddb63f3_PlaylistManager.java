/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, reports each
 * outcome by local broadcast, and records a PlaylistStatus in SharedPreferences so other
 * components can poll progress through readStatus and the is… helpers. onHandleIntent dispatches
 * on the intent action: loads go through loadPlaylist, expansion builds a new playlist from four
 * string-array resources on top of the shared static currentPlaylist, and saves go through
 * savePlaylist. Cancel intents are acted on in onStartCommand on the main thread, because the
 * queued worker would reach them only after the current job. onCreate must run before any
 * broadcast, since it sets broadcastManager.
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

public class Audioplayer_1587951490_846ddb63f3_PlaylistManager extends IntentService {

	/**
	 * Shared by the action names, the SharedPreferences file name and the broadcast actions;
	 * getActionPrefix returns PREFIX plus "PlaylistManager." so receivers can match those
	 * broadcasts, while the extra keys below do not use PREFIX.
	 */
	private static final String PREFIX = "com.soltazo.anmsoun.Audioplayer_1587951490_846ddb63f3.";

	// Actions for intents received by PlaylistManager.
	private static final String ACTION_CANCEL = PREFIX + "PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = PREFIX + "PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD = PREFIX + "PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "PlaylistManager.action.SAVE";

	// Intent extra keys for intents received by PlaylistManager.
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// Intent extra keys for broadcasts.
	private static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";

	// SharedPreferences file name.
	public static final String KEY_NAME = PREFIX + "PlaylistManager";

	/**
	 * Default maximum age used only when a load intent lacks EXTRA_MAX_AGE_MILLISECS;
	 * createLoadIntent always puts 0, which turns the age check off.
	 */
	private static final long MILLISECS_IN_A_DAY = DateUtils.DAY_IN_MILLIS;

	/**
	 * Static, so it outlives a single service instance and is read through getCurrentPlaylist; a
	 * successful load or expand replaces it, as does setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	private static final String STATUS = "STATUS";
	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread; once cancelled is set, it stays set
	 * for this instance.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * In-memory mirror of the persisted status; broadcastError reads it, so setStatus must come
	 * before each broadcastError call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1587951490_846ddb63f3_PlaylistManager() {
		super("Audioplayer_1587951490_846ddb63f3_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587951490_846ddb63f3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept the saved file however old its timestamp is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the load is cancelled, stale, missing or fails. When it is
	 * cancelled, the status stays as the caller left it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load so the age is measured from when loading started.
				long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancellation no status is set and null is returned; onHandleIntent then sees
				// loader.isCancelled() and reports CANCELLED_LOADING.
				if (!loader.isCancelled()) {
					if (!loader.hasFailed()) {
						long playlistAgeMillis = currentTime - loader.timestamp;
						// Example: with the one-day default of 86,400,000 ms, a file stamped two
						// days earlier has an age of 172,800,000 ms and is STALE; a timestamp
						// later than currentTime gives a negative age, which is also STALE unless
						// maxAgeMillis is 0 or less.
						if (maxAgeMillis <= 0
								|| (playlistAgeMillis >= 0 && playlistAgeMillis <= maxAgeMillis)) {
							playlist = loader.createPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							// AudioService hears about the playlist before onHandleIntent stores
							// it in currentPlaylist and broadcasts.
							AudioService.onPlaylistLoaded(playlist);
						}
						else {
							setStatus(PlaylistStatus.STALE);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} 
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(KEY_NAME, MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS)) {
			// Status is read from preferences, not the field, so any ContextWrapper can ask;
			// valueOf would throw on text that is not a constant name, and setStatus stores only
			// name() values.
			status = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return PREFIX + "PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename ends in ERROR_SAVING plus an error broadcast
		// without touching storage.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one wrapping the playlist; onDestroy leaves it
			// running while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} 
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit() writes synchronously, so readStatus on another thread sees the new value once
		// setStatus returns.
		saveStatus(STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = this.getSharedPreferences(KEY_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PREFIX + "PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell error kinds apart by this status name; filename and playlist id are added
		// only when non-null.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			// A save in progress is not cancelled here; any running or pending load is.
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// IntentService calls this on one worker thread, one queued intent at a time.
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means one day; createLoadIntent sends 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_A_DAY);
				final Playlist playlist;

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAge);
					// Because && binds tighter than ||, this is true if the flag, the loader or
					// the expander reports cancellation.
					if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so a receiver calling getCurrentPlaylist sees the
							// new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Here status is STALE, NOT_FOUND or ERROR_LOADING, as set inside
						// loadPlaylist.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} // End if load.

			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Local snapshot so a concurrent setCurrentPlaylist cannot swap the base playlist
				// mid-expansion.
				final Playlist current = currentPlaylist;

				if (current != null) {

					final String id = current.id; 

					final int filesResId  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrResId  = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set
					// savePlaylist is still called and reports ERROR_SAVING.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// If cancelled, no need to expand.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					}
					else {
						if (current != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The expander takes id, name and the metadata fields from
								// current, so the expanded playlist keeps the same identity and
								// details.
								expander = new Playlist.PlaylistExpander(current.id, current.name);
								if (expander != null) {
									String[] files  = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descs  = resources.getStringArray(descrResId);
									String[] types  = resources.getStringArray(typesResId);
									expander.description = current.description;
									expander.author = current.author;
									expander.category = current.category;
									expander.artwork = current.artwork;
									playlist = expander.expand(files, titles, descs, types).build();
								}
							}
						}
					}

					// A cancel arriving during expand() is caught here even though the earlier
					// cancelled check passed.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// currentPlaylist is replaced only afterwards.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving runs after the expanded broadcast, and its SAVING, then SAVED or
						// ERROR_SAVING, replaces the EXPANDED status.
						if (save) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} // End if expand.

			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist, savePlaylist turns this SAVING into ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} // End if save.

			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			} // End if cancel.

		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, reaching onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
