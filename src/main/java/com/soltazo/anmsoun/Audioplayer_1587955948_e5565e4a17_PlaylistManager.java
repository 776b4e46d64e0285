/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one request at a time,
 * and reports each outcome through local broadcasts. Every status change goes through setStatus.
 * It keeps the status in a volatile field and also commits it to a private SharedPreferences file,
 * so the static helpers such as getStatus and isLoadingOrExpanding can read it from any
 * ContextWrapper. A successful load stores its result in the static currentPlaylist. Expand and
 * save then work on that stored playlist, so a load or setCurrentPlaylist must come first. Cancel
 * requests are handled in onStartCommand on the main thread, which sets flags that the worker
 * checks after loading or expanding.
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

public class Audioplayer_1587955948_e5565e4a17_PlaylistManager extends IntentService {

	/**
	 * TYPE is the common part of both the preferences file name and the action prefix.
	 */
	private static final String TYPE = "Audioplayer_1587955948_e5565e4a17.PlaylistManager";

	private static final String PREFS_NAME = "com.soltazo.anmsoun." + TYPE;
	private static final String PREFIX = "com.soltazo.anmsoun." + TYPE + ".";
	/**
	 * Extra keys use their own fixed prefix rather than one built from TYPE, so senders must use
	 * these constants.
	 */
	private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.extra.";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String ACTION_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = PREFIX + "broadcast.ERROR";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * Key in the preferences file under which the status is stored as its enum name.
	 */
	private static final String STATUS = "STATUS";

	/**
	 * Static, so it is shared by every instance and outlives a destroyed service while the process
	 * lives; written by a successful load or expand and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These three fields are volatile because the worker thread writes them while onStartCommand
	 * and onDestroy read or change them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader = null;
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	private volatile boolean cancelled = false;
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A max age of 0 turns off the staleness check in load, which only applies when the age limit
	 * is above zero; an intent without this extra gets one day instead.
	 */
	static Intent createLoadIntent(Context context, String fullPlaylistFilenameIn) {
		Intent intent = new Intent(context, Audioplayer_1587955948_e5565e4a17_PlaylistManager.class);
		intent.setAction(Audioplayer_1587955948_e5565e4a17_PlaylistManager.ACTION_LOAD);
		intent.putExtra(Audioplayer_1587955948_e5565e4a17_PlaylistManager.EXTRA_FILENAME, fullPlaylistFilenameIn);
		intent.putExtra(Audioplayer_1587955948_e5565e4a17_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the playlist is stale, missing or unreadable, or when the loader reports
	 * cancelled or failed; load() then sets the status in all but the cancelled case.
	 */
	private Playlist load(String fullPlaylistFilenameIn, long maxPlaylistAge) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if(playlistLoader == null) {
			return playlist;
		}

		try {
			// The time is taken before loading and compared with the loader's saved timestamp.
			// Example: with a one-day limit of 86,400,000 ms and a saved timestamp 90,000,000 ms
			// earlier, age exceeds the limit, so the status is STALE and null is returned. A
			// negative age, from a timestamp in the future, is also treated as stale.
			long timestamp = System.currentTimeMillis();
			playlistLoader.load(this, fullPlaylistFilenameIn);
			if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
				long age = timestamp - playlistLoader.timestamp;

				if(maxPlaylistAge > 0L && (age < 0L || age > maxPlaylistAge)) {
					// Playlist is too old
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistLoader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the new playlist before onHandleIntent sends the
					// loaded broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
			} else if(playlistLoader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch(FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Falls back to UNKNOWN when nothing was stored. saveStatus writes an enum name, which valueOf
	 * maps back to the constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxt) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctxt.getSharedPreferences(Audioplayer_1587955948_e5565e4a17_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(Audioplayer_1587955948_e5565e4a17_PlaylistManager.STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(Audioplayer_1587955948_e5565e4a17_PlaylistManager.STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Returns the prefix shared by the action and broadcast names defined above.
	 */
	public static String getPrefix() {
		return Audioplayer_1587955948_e5565e4a17_PlaylistManager.PREFIX;
	}

	public Audioplayer_1587955948_e5565e4a17_PlaylistManager() {
		// The string names the IntentService worker thread.
		super("Audioplayer_1587955948_e5565e4a17_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	private void save(Playlist pl, String fullPlaylistFilenameOut) {
		// A null playlist, or a null or empty file name, skips straight to the ERROR_SAVING path
		// below.
		if(pl != null && !(fullPlaylistFilenameOut == null || "".equals(fullPlaylistFilenameOut))) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(pl);
			if(playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, fullPlaylistFilenameOut);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSaved(fullPlaylistFilenameOut);
				// Returning here keeps the error status and error broadcast below for failed or
				// rejected saves only.
				return;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(fullPlaylistFilenameOut, null);
	}

	/**
	 * Because saveStatus uses commit, which writes synchronously, a getStatus call made right
	 * after this sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(Audioplayer_1587955948_e5565e4a17_PlaylistManager.STATUS, newStatus);
	}

	private void sendPlaylistSaved(String fullPlaylistFilenameOut) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1587955948_e5565e4a17_PlaylistManager.ACTION_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1587955948_e5565e4a17_PlaylistManager.EXTRA_FILENAME, fullPlaylistFilenameOut);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(Audioplayer_1587955948_e5565e4a17_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The broadcast carries the current status name so receivers can tell which failure happened;
	 * the file name and playlist id are added only when they are non-null.
	 */
	private void sendError(String fullPlaylistFilenameIn, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1587955948_e5565e4a17_PlaylistManager.ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1587955948_e5565e4a17_PlaylistManager.EXTRA_STATUS, status.name());
		if(fullPlaylistFilenameIn != null) {
			broadcastIntent.putExtra(Audioplayer_1587955948_e5565e4a17_PlaylistManager.EXTRA_FILENAME, fullPlaylistFilenameIn);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(Audioplayer_1587955948_e5565e4a17_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctxt) {
		return getStatus(ctxt) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus status = getStatus(ctxt);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus status = getStatus(ctxt);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, because every broadcast method depends on it.
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is not marked cancelled while a save is running, so an in-progress save is
		// left alone; a running or pending expander is cancelled either way.
		if(status != PlaylistStatus.SAVING) {
			if(playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				// The LOADING status is persisted first, so the static helpers report loading
				// while the work runs.
				setStatus(PlaylistStatus.LOADING);
				final String fullPlaylistFilenameIn = intent.getStringExtra(EXTRA_FILENAME);
				// An intent without this extra gets a one-day age limit, unlike createLoadIntent,
				// which sends 0.
				final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if(fullPlaylistFilenameIn == null || "".equals(fullPlaylistFilenameIn)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(fullPlaylistFilenameIn, null);
					return;
				}
				Playlist pl = load(fullPlaylistFilenameIn, maxPlaylistAge);
				// Cancellation is checked only after load returns. The expander flag can be left
				// over from an earlier expand handled by this same instance.
				if(cancelled || ((playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendError(fullPlaylistFilenameIn, null);
					return;
				}
				if(pl == null) {
					// send a "Not Loaded" intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status carried here is STALE, NOT_FOUND or ERROR_LOADING, which tells
					// receivers why nothing was loaded.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, fullPlaylistFilenameIn);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				} else {
					// send a "Loaded" intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is replaced only when the load succeeds.
					currentPlaylist = pl;
					broadcastIntent.putExtra(EXTRA_FILENAME, fullPlaylistFilenameIn);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = currentPlaylist;
				if(pl != null) {
					final String playlistId = pl.id;
					// A missing resource id extra defaults to 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String currentPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both the flag and a file name other than empty. A null name
					// passes this test, but save then rejects it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(currentPlaylistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					// This is true only if a cancel request reached this instance before this
					// expand started.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, pl.id);
						return;
					} else if(pl != null) {
						Resources resources = getResources();
						if(resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(pl.id, pl.name);
							if(playlistExpander != null) {
								// The four arrays are passed to expand together. Description,
								// author, artwork and category are copied from the current
								// playlist so the expanded one keeps them.
								final String[] filesIn = resources.getStringArray(filesResId);
								final String[] titlesIn = resources.getStringArray(titlesResId);
								final String[] descriptionsIn = resources.getStringArray(descriptionsResId);
								final String[] trackTypesIn = resources.getStringArray(trackTypesResId);
								playlistExpander.description = pl.description;
								playlistExpander.author = pl.author;
								playlistExpander.artwork = pl.artwork;
								playlistExpander.category = pl.category;
								playlist = playlistExpander.expand(filesIn, titlesIn, descriptionsIn, trackTypesIn).build();
							}
						}
					}
					// The expander can be cancelled from the main thread while expand runs, so the
					// result is discarded in that case.
					if(playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistId);
						return;
					}
					if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The order matters. EXPANDED is stored, AudioService is notified, then
						// currentPlaylist is replaced and broadcast, so a following save writes
						// the expanded playlist.
						AudioService.onPlaylistExpanded(playlist);
						if(playlist != null) {
							// send an "Expanded" Broadcast Intent
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
						if(saveAfterExpanding) {
							// save then overwrites the EXPANDED status with SAVED or ERROR_SAVING.
							save(playlist, currentPlaylistFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, playlistId);
					}
				} else {
					// This runs when no playlist has been loaded or set, so there is no id to
					// report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				// save sets SAVING again and reports an error when no current playlist exists.
				setStatus(PlaylistStatus.SAVING);
				Playlist pl = currentPlaylist;
				String fullPlaylistFilenameOut = intent.getStringExtra(EXTRA_FILENAME);
				save(pl, fullPlaylistFilenameOut);
			} else if(ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread for every start request, so a cancel takes effect while the
		// worker is busy. The cancelled flag stays set for the rest of this instance's life.
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stops the service without a start id; onDestroy then also cancels any pending or
				// running expander. The cancel intent still passes to super below, and
				// onHandleIntent ignores it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
