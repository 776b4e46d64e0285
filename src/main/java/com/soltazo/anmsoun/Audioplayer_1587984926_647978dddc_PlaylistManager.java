/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a status both in a volatile
 * field and in private shared preferences, so other components can poll it through readStatus and
 * the isLoading, isSaving and isExpanding helpers. The playlist last loaded or expanded is kept in
 * a static field, which the expand and save actions read as their input. Cancel requests arrive on
 * the main thread and reach the running loader or expander through volatile fields.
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

public class Audioplayer_1587984926_647978dddc_PlaylistManager extends IntentService {

	public static final String PACKAGE = "com.soltazo.anmsoun";
	public static final String WRAPPER_PACKAGE = "com.soltazo.anmsoun";
	public static final String ACTION_PREFIX = WRAPPER_PACKAGE + ".Audioplayer_1587984926_647978dddc" + "." + "PlaylistManager" + ".";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Extra keys are built from PACKAGE, while action and broadcast names use WRAPPER_PACKAGE;
	 * both hold the same value here, so changing one changes only its own group of names.
	 */
	public static final String EXTRA_FILE_NAME = PACKAGE + "." + "PlaylistManager" + ".extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = PACKAGE + "." + "PlaylistManager" + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PACKAGE + "." + "PlaylistManager" + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + "." + "PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + "." + "PlaylistManager" + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = PACKAGE + "." + "PlaylistManager" + ".extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + "." + "PlaylistManager" + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + "." + "PlaylistManager" + ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = PACKAGE + "." + "PlaylistManager" + ".extra.STATUS";

	/**
	 * setStatus writes and readStatus reads this file and key, so both must stay in step for
	 * status polling to work.
	 */
	public static final String STATUS_PREFERENCES_NAME = WRAPPER_PACKAGE + ".Audioplayer_1587984926_647978dddc" + "." + "PlaylistManager";
	public static final String STATUS_PREFERENCES_KEY = "STATUS";
	
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Static, so it outlives a single service instance; the broadcast methods write it on the
	 * worker thread, and the expand and save actions take their input from it.
	 */
	private static Playlist currentPlaylist = null;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * In-memory copy of the last status; onDestroy and the broadcasts read it, the latter sending
	 * its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Volatile because these are written on the worker thread but read on the main thread by
	 * onStartCommand and onDestroy; nothing in this class clears cancelled once it is set.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistExpander expander;
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587984926_647978dddc_PlaylistManager.class);
		intent.putExtra(EXTRA_FILE_NAME, playlistFilename);
		// An explicit 0 bypasses the one-day default in onHandleIntent, so a load started from
		// this intent accepts a file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * The field is set first, then the preference, so broadcasts sent next already carry the new
	 * status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_PREFERENCES_KEY, status);
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(STATUS_PREFERENCES_NAME, Context.MODE_PRIVATE); 
		if (prefs != null && prefs.contains(STATUS_PREFERENCES_KEY)) {
			// valueOf throws on a string that is not a constant name; the stored value always
			// comes from name() in putStatus.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFERENCES_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(STATUS_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes before returning, so the status is already on disk when the
				// following broadcast goes out.
				editor.commit();
			}
		}
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading and also as saving, since an expand request can end with a save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	public Audioplayer_1587984926_647978dddc_PlaylistManager() {
		super("Audioplayer_1587984926_647978dddc_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel request is handled here, on the main thread, so that it reaches
		// the work in progress instead of waiting in the queue behind it.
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
		// The cancel intent is still queued through the superclass, and onHandleIntent later
		// ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Unless a playlist is being saved, stop a load that is in progress.
		// An expansion that is in progress is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILE_NAME);
				// The one-day default applies only when the extra is absent.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// Null or empty file name: ERROR_LOADING is broadcast, and a null name is left out
				// of the extras.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked before the result, so a playlist that loadPlaylist
					// already marked FRESH and handed to AudioService is still reported as
					// CANCELLED_LOADING, and currentPlaylist is not updated.
					if (cancelled 
							|| (loader != null && loader.isCancelled()) 
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					}
					else {
						// The specific reason (STALE, NOT_FOUND or ERROR_LOADING) was set by
						// loadPlaylist and is sent as EXTRA_STATUS.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Snapshot of the shared playlist, taken once so the whole expansion works on the
				// same input.
				Playlist inputPlaylist = currentPlaylist;
				String psLinksRelativePath = null;
				if (inputPlaylist != null) {
					psLinksRelativePath = inputPlaylist.id;
					// All four ids must name string-array resources; a missing extra leaves 0,
					// which names no resource.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILE_NAME);
					// A null file name still passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean bSave  = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					}
					else if (inputPlaylist != null) {
						Resources r = getResources();
						if (r != null) {
							// Stored in the field before expand runs, so a cancel arriving
							// meanwhile can reach it.
							expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
							if (expander != null) {
								String[] files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);
								expander.description = inputPlaylist.description;
								expander.category = inputPlaylist.category;
								expander.author = inputPlaylist.author;
								expander.artwork = inputPlaylist.artwork;
								playlist = (expander.expand(files, titles, descriptions, trackTypes)).build();
							}
						}
					}
					// Checked before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if a playlist was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, psLinksRelativePath);
						return;
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The service receives the expanded playlist. broadcastPlaylistExpanded then
						// replaces currentPlaylist with the expanded one.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						// The save runs after the expanded broadcast, so the status goes from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (bSave) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, psLinksRelativePath);
					}
				}
				else {
					// No current playlist to expand, so the error carries neither a file name nor
					// an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILE_NAME);
				// Saves whatever the shared field holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	/**
	 * Loads the playlist from the given file. A playlist older than maxAgeMilliSecs is
	 * not loaded; a maxAgeMilliSecs of 0 or less means any age is accepted.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		
		Playlist playlist = null;
		// A fresh loader per call replaces the field, so a cancel targets this load and not an
		// earlier one.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				
				long currentTimeStamp = System.currentTimeMillis();
				long previousTimeStamp;
				long timeElaspsed;
				loader.load(this, filename);
				previousTimeStamp = loader.timestamp;
				// Example with maxAgeMilliSecs of one day (86,400,000): file timestamp 1,000 and
				// now 90,000,000 give 89,999,000 elapsed, which is more than a day, so STALE and
				// no playlist. A timestamp later than now gives a negative value and is stale too.
				timeElaspsed = currentTimeStamp - previousTimeStamp;
				// When cancelled without failure no status is set here; onHandleIntent detects the
				// cancel and sets CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					if (maxAgeMilliSecs > 0 && (timeElaspsed < 0 || timeElaspsed > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (loader.hasFailed()) {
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
	 * Saves through a loader wrapped around the playlist; status is SAVED or ERROR_SAVING
	 * afterwards, each followed by its own broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Assigning the field lets onDestroy see this loader, but onDestroy leaves it alone
			// while status is SAVING.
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
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The shared field is updated before sending, so receivers that call getCurrentPlaylist
		// get the playlist just announced.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILE_NAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status goes out as its name string, the same form readStatus stores.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE_NAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE_NAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Status is always attached; the file name and playlist id are attached only when not null, so
	 * receivers must expect either one to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILE_NAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
}
