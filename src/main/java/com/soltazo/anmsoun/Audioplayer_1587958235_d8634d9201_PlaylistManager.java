/*
 * Runs playlist loading, expansion from string-array resources, and saving on an IntentService
 * worker thread, one queued intent at a time, and reports each outcome as a local broadcast. Every
 * step records a PlaylistStatus in a volatile field and also in private shared preferences, so the
 * static status helpers can answer from any ContextWrapper without reaching the service instance.
 * A loaded or expanded playlist is stored in the static currentPlaylist just before its success
 * broadcast goes out. A cancel intent is acted on in onStartCommand on the main thread, which
 * flags the active loader or expander. onHandleIntent then checks those flags after the work and
 * reports a cancelled status instead of a result.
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

public class Audioplayer_1587958235_d8634d9201_PlaylistManager extends IntentService {

	/**
	 * Mirrors the last value given to setStatus; the error and not-loaded broadcasts copy its name
	 * into EXTRA_STATUS, so setStatus must run before those are sent, and onDestroy reads it to
	 * leave a save running.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	//playlist shared with the rest of the app through the static accessors below
    private static Playlist currentPlaylist;

	/**
	 * Written on the main thread by a cancel intent and read on the worker thread, hence volatile;
	 * nothing in this class clears it once set.
	 */
	private volatile boolean cancelled;

	/**
	 * Replaced for each load and each save, so cancellation in onStartCommand or onDestroy reaches
	 * only the most recent loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcastManager;



	public Audioplayer_1587958235_d8634d9201_PlaylistManager() {
		super("Audioplayer_1587958235_d8634d9201_PlaylistManager");
	}



	static Intent createLoadIntent(Context context, String trackPlaylistFileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587958235_d8634d9201_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, trackPlaylistFileName);
		//a maximum age of 0 disables the age check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}



	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * Reads the persisted status rather than the instance field, so it works while the service is
	 * not running and reflects whatever status was written last.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}



	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}



	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}



	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored string that is not a
	 * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus loaderStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(preferencesFilename, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(STATUS)) {
			loaderStatus = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return loaderStatus;
	}

	
	/**
	 * Returns the common stem of ACTION_PREFIX and BROADCAST_PREFIX, without the action or
	 * broadcast segment.
	 */
	public static String getActionPrefix() {
		return "com.soltazo.anmsoun.Audioplayer_1587958235_d8634d9201.PlaylistManager.";
	}



	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}



	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained here because onHandleIntent only runs after onCreate, and every send helper
		// uses this field.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}



	@Override
	public void onDestroy() {
		// A loader whose status is SAVING is left alone so a save in progress can finish; a loader
		// that is loading is flagged by setting its state directly.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}



	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the maximum age is DEFAULT_MAX_AGE_MILLISECS, which is one day.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// A missing or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {

					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Even a successfully loaded playlist is dropped if any cancel arrived, and
					// CANCELLED_LOADING is reported instead. A null playlist means STALE,
					// NOT_FOUND or ERROR_LOADING, or that the load flagged nothing and left
					// LOADING; the not-loaded broadcast carries that status so receivers can tell
					// these apart.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							sendPlaylistLoadedBroadcast(filename, playlist);
						} else {
							sendPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}


			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// currentPlaylist may still be null here, in which case savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
				

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
					return;
				}

				String playlistId = sourcePlaylist.id;
				// Each of these four extras must name a string-array resource; a missing extra
				// leaves 0, which is not a valid resource id.
				int tracksResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Only an empty filename blocks saving here; a null filename with the flag set
				// passes, and savePlaylist then reports ERROR_SAVING after the expansion broadcast
				// has already gone out.
				boolean saveAfterExpanding = (!"".equals(filename))
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expandedPlaylist = null;
				
				
				// A cancel that arrived before this intent was handled aborts without building
				// anything.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, sourcePlaylist.id);
					return;
					
				} else if (sourcePlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
						if (expander != null) {
							String[] trackArray = res.getStringArray(tracksResId);
							String[] titleArray = res.getStringArray(titlesResId);
							String[] descriptionArray = res.getStringArray(descriptionsResId);
							String[] trackTypeArray = res.getStringArray(trackTypesResId);
							// Metadata is copied from the source so the expanded playlist keeps
							// the same id, name, description, author, artwork and category.
							expander.description = sourcePlaylist.description;
							expander.author = sourcePlaylist.author;
                            expander.artwork = sourcePlaylist.artwork;
                            expander.category = sourcePlaylist.category;
							expandedPlaylist = expander.expand(trackArray, titleArray, descriptionArray, trackTypeArray).build();
						}
					}
				}

				// Cancellation is tested before the result, so a playlist built by an expander
				// that was cancelled midway is discarded.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId);

				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService is told first, then the broadcast also replaces
					// currentPlaylist, so receivers see the expanded playlist.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					sendPlaylistExpandedBroadcast(expandedPlaylist);
                    
                    
                    // Saving follows the broadcast, so the persisted status moves EXPANDED, then
                    // SAVING, then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                    	savePlaylist(expandedPlaylist, filename);
                    }
                    
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				}
				

			} else if (ACTION_CANCEL.equals(action)) {
				//cancellation is handled in onStartCommand
			}
		}
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onStartCommand runs on the main thread while an earlier intent may still be inside
		// onHandleIntent, which is why cancellation is done here rather than in the queue.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		// The cancel intent is still passed on and queued, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}



	private Playlist loadPlaylist(String trackPlaylistFileName, long maxAgeMillis) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// The request time is taken before loading, so time spent reading the file does
				// not count toward the playlist's age.
				long requestTimeMillis = System.currentTimeMillis();
				loader.load(this, trackPlaylistFileName);

				if (!loader.isCancelled() && !loader.hasFailed()) {

					//with a positive maximum age the stored playlist is stale if it
					//is older than that or if its timestamp lies in the future
					long cacheAge = requestTimeMillis - loader.timestamp;
					// With the default one-day limit of 86,400,000 ms, a timestamp 90,000,000 ms
					// before the request gives cacheAge 90,000,000, which exceeds the limit, so
					// the status becomes STALE and null is returned.
					if (maxAgeMillis > 0 && (cacheAge < 0 || cacheAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);

					} else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}


			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}



	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}

		// Set again because the expand path arrives here with status EXPANDED, and onDestroy
		// relies on SAVING to spare this loader.
		setStatus(PlaylistStatus.SAVING);
		// Wrapping the playlist in a loader replaces the field, so a later cancel targets this
		// save.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader == null) {
			return;
		}

		try {
			loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSavedBroadcast(filename);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
	}



	/**
	 * The field serves this instance's broadcasts; the preference serves the static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS, status);
	}



	private void putStatus(String stringKey, PlaylistStatus enumVal) {
		SharedPreferences settings = getSharedPreferences(preferencesFilename, Context.MODE_PRIVATE);
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
			    editor.putString(stringKey, enumVal.name());
			    // commit writes synchronously, so the new status is visible to getStatus as soon
			    // as setStatus returns.
			    editor.commit();
			}
		}
	}



	private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_BROADCAST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending so that receivers calling getCurrentPlaylist
            // get this playlist.
            currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}



	private void sendPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}



	private void sendPlaylistSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}



	private void sendPlaylistExpandedBroadcast(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_BROADCAST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}



	private void sendErrorBroadcast(String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Carries whatever status the caller set just before, such as ERROR_SAVING or
		// CANCELLED_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}



	private static final String ACTION_PREFIX			= "com.soltazo.anmsoun.Audioplayer_1587958235_d8634d9201.PlaylistManager.action.";
	private static final String BROADCAST_PREFIX		= "com.soltazo.anmsoun.Audioplayer_1587958235_d8634d9201.PlaylistManager.broadcast.";
	
	private static final String ACTION_LOAD				= ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND			= ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE				= ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL			= ACTION_PREFIX + "CANCEL";
	
	private static final String ACTION_BROADCAST_LOADED		= BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String ACTION_BROADCAST_NOT_LOADED	= BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_BROADCAST_EXPANDED	= BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ACTION_BROADCAST_SAVED		= BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String ACTION_BROADCAST_ERROR		= BROADCAST_PREFIX + "ERROR";
	
	private static final String EXTRA_FILENAME					= "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS			= "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS					= "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID				= "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID				= "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID		= "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID		= "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING		= "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID				= "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Key of the single status entry inside the preferences file named below.
	 */
	private static final String STATUS = "STATUS";
	/**
	 * The default maximum age, one day.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

	/**
	 * Written by putStatus on the service instance and read by the static getStatus; both must use
	 * this same name.
	 */
	private static final String preferencesFilename = "com.soltazo.anmsoun.Audioplayer_1587958235_d8634d9201.PlaylistManager";
}
