/*
 * Runs playlist load, expand and save jobs in order on the IntentService worker thread, records
 * each stage as a status in a private SharedPreferences file, and reports results through
 * LocalBroadcastManager. The static currentPlaylist is how the jobs hand work to each other: a
 * successful load or expand replaces it, and expand and save read it. Expand and save therefore
 * need an earlier load or a setCurrentPlaylist call. Cancel intents are handled in onStartCommand,
 * so they can flag a loader or expander that onHandleIntent is still running. Static helpers let
 * other components read the stored status without holding a service instance.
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

public class Audioplayer_1587984392_212594f777_PlaylistManager
	extends IntentService {

	private static final String		EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.extra.";
	private static final String		ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587984392_212594f777.PlaylistManager.action.";
	private static final String		ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String		ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String		ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String		ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	
	private static final String		BROADCAST_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587984392_212594f777.PlaylistManager.broadcast.";
	private static final String		BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String		BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String		BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String		BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = 	BROADCAST_PREFIX + "PLAYLIST_SAVED";

	private static final String		PREFERENCES_FULL_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587984392_212594f777.PlaylistManager";
	private static final String		PREFERENCES_KEY_STATUS = "STATUS";

	private static final String		EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String		EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String		EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
	 * objects while the worker thread uses them. playlistStore also holds the loader built for
	 * saving.
	 */
	private 		volatile Playlist.PlaylistLoader		playlistStore;
	private		volatile	Playlist.PlaylistExpander		playlistExpander;
	/**
	 * Set only by a cancel intent and not cleared in this class, so any later load or expand
	 * handled by the same instance takes its cancelled branch.
	 */
	private	volatile	boolean									cancelled;
	private			LocalBroadcastManager		broadcaster;
	/**
	 * In-memory copy of the stored status; broadcastError and the not-loaded broadcast send its
	 * name.
	 */
	private	volatile	PlaylistStatus					status	=	PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives a single service instance for as long as the process lives.
	 */
	private		static			Playlist										currentPlaylist;
	
	/**
	 * commit() writes synchronously, so a component reading the status after a broadcast sees the
	 * value written before it.
	 */
	private void putStatus(String key, PlaylistStatus status) {

		SharedPreferences preferences = getSharedPreferences(PREFERENCES_FULL_PREFIX, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {

		this.status =	status;
		putStatus(PREFERENCES_KEY_STATUS, status);
	}

	/**
	 * A missing key gives UNKNOWN; a stored name that matches no PlaylistStatus constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

		PlaylistStatus	status	=	PlaylistStatus.UNKNOWN;
		SharedPreferences	preferences	=	contextWrapper.getSharedPreferences(PREFERENCES_FULL_PREFIX, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREFERENCES_KEY_STATUS)) {
			status =	PlaylistStatus.valueOf(preferences.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * True only for LOADING or EXPANDING; an absent key counts as false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus	status	=	PlaylistStatus.UNKNOWN;
		SharedPreferences	preferences	=	contextWrapper.getSharedPreferences(PREFERENCES_FULL_PREFIX, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREFERENCES_KEY_STATUS)) {
			status	=	PlaylistStatus.valueOf(preferences.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
				return true;
			}
		}
		return false;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * True only for SAVING or EXPANDING. While an expand with save-after is running, the stored
	 * value changes from EXPANDING to SAVING, so this stays true across both steps.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus	status	=	PlaylistStatus.UNKNOWN;
		SharedPreferences	preferences	=	contextWrapper.getSharedPreferences(PREFERENCES_FULL_PREFIX, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREFERENCES_KEY_STATUS)) {
			status	=	PlaylistStatus.valueOf(preferences.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the preferences file name plus a dot, for callers that build keys under the same
	 * namespace.
	 */
	public static String getPrefix() {
		return PREFERENCES_FULL_PREFIX + '.';
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets a caller seed the playlist that a later expand or save will use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist =	playlist;
	}

	public Audioplayer_1587984392_212594f777_PlaylistManager() {
		
		super("Audioplayer_1587984392_212594f777_PlaylistManager");
	}

	/**
	 * Start the returned intent with startService; onHandleIntent receives it on the worker
	 * thread.
	 */
	static Intent newLoadIntent(Context context, String filename) {

		Intent	intent	=	new Intent(ACTION_LOAD, null, context, Audioplayer_1587984392_212594f777_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// 0 disables the age check when loading.
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Playlist	playlist;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Written before the extras are read, so isLoadingOrExpanding reports true for the
				// whole job.
				setStatus(PlaylistStatus.LOADING);
				String filename=null;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the default is one day.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
					// A null or empty filename skips loading and reports ERROR_LOADING.
					if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist that finished
					// loading is still discarded once a cancel has arrived.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							{
								Intent	broadcastIntent	=	new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only here, after a successful load.
								currentPlaylist =	playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
						}
					} else {
						{
							// status here is whatever loadPlaylist set: STALE, NOT_FOUND or
							// ERROR_LOADING, or FRESH if createPlaylist returned null.
							Intent	broadcastIntent	=	new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so setCurrentPlaylist calls during the job do not change the
				// source.
				final Playlist	sourcePlaylist	=	currentPlaylist;
				if (sourcePlaylist != null) {
					Playlist	expandedPlaylist=	null;
					final String	currentPlaylistId	=	sourcePlaylist.id;
					// All four ids must name string-array resources; a missing extra gives 0, and
					// getStringArray throws Resources.NotFoundException for it.
					int		sourceFilesResId=	intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int		sourceTitlesResId=	intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int		sourceDescriptionsResId=	intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int		sourceTrackTypesResId=	intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String	filename				=	intent.getStringExtra(EXTRA_FILENAME);
					// A save happens only when the flag is set and the filename is not empty.
					// Example: with the flag set and a null filename, this test passes,
					// savePlaylist rejects the null, and the status ends as ERROR_SAVING.
					boolean	saveAfterExpanding	=	!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? true : false;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources	resources	=	getResources();
						if (resources != null) {
							// The expander starts from the source id and name; the lines below
							// copy over the rest of the metadata.
							playlistExpander	=	new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							if (playlistExpander != null) {
								String[]	sourceFiles=	resources.getStringArray(sourceFilesResId);
								String[]	sourceTitles=	resources.getStringArray(sourceTitlesResId);
								String[]	sourceDescriptions=	resources.getStringArray(sourceDescriptionsResId);
								String[]	sourceTrackTypes=	resources.getStringArray(sourceTrackTypesResId);
								playlistExpander.description	=	sourcePlaylist.description;
								playlistExpander.artwork	=	sourcePlaylist.artwork;
								playlistExpander.author	=	sourcePlaylist.author;
								playlistExpander.category	=	sourcePlaylist.category;
								expandedPlaylist = playlistExpander.expand(sourceFiles, sourceTitles, sourceDescriptions, sourceTrackTypes)
								.build();
							}
						}
					}
					// A cancel delivered to the expander wins over any result it produced.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is notified before the broadcast goes out and before any
						// save.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							{
								Intent	broadcastIntent	=	new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist =	expandedPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
						}
						// Saving replaces the EXPANDED status with SAVING, then SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					// No source playlist: the error broadcast carries no filename or playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// With no currentPlaylist, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename=	intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on the main thread as soon as the intent arrives, ahead of the worker queue. The
		// cancel intent is still passed to super and queued, and onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled	=	true;
			if (playlistStore != null)	playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (playlistExpander != null)	playlistExpander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		
		// A loader in use for saving is left alone, so shutdown does not cancel a save in
		// progress. A running or pending expander is always cancelled.
		if (status != PlaylistStatus.SAVING &&
			playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending()))	playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))	playlistExpander.cancel();
		super.onDestroy();
	}
	
	/**
	 * Returns null on failure, cancel, stale data or a missing file, and leaves the reason in
	 * status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist result = null;
		playlistStore	= new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Captured before load, so the age is measured from when the job started.
				final long now=	System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A failure sets ERROR_LOADING; a cancel returns without changing the status.
				if (playlistStore.hasFailed())	setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistStore.isCancelled() || playlistStore.hasFailed())	return result;
				// Example: maxAgeMillis is one day and the stored timestamp is 30 hours old, so
				// age exceeds the limit, the status is STALE and null is returned. A timestamp in
				// the future gives a negative age and is also STALE. A maxAgeMillis of 0 skips the
				// check.
				final long age=	now - playlistStore.timestamp;
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					result = playlistStore.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * The playlist is wrapped in a new loader that becomes playlistStore, so cancel and onDestroy
	 * see it. A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING
	 * plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		boolean	success	=	false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore	=	new Playlist.PlaylistLoader(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				success	=	true;
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sends the current status field, so callers set the status first. Null arguments are left out
	 * of the intent rather than sent as null extras.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent	intent	=	new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Sent only after save() returned without throwing and the status is SAVED.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent	intent	=	new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

}
