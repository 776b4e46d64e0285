/*
 * Runs as an IntentService that loads a playlist from a file, expands the current playlist from
 * string-array resources, and saves a playlist, handling one request intent at a time on its
 * worker thread. Each step reports its outcome through local broadcasts and records a
 * PlaylistStatus both in a field and in SharedPreferences, so the static query methods can read it
 * without a service instance. The static currentPlaylist links the steps: a successful load or
 * expand sets it, expand uses it as its source, and save writes it out. Cancel intents are acted
 * on in onStartCommand, before they reach the queue.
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

public class Audioplayer_1587984390_ef87a4525d_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives any one service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist; it changes only on a successful load or expand,
	 * or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Name of the private preferences file whose STATUS key holds the name of the last
	 * PlaylistStatus set.
	 */
	private static final String PREFERENCES_ID = "com.soltazo.anmsoun.Audioplayer_1587984390_ef87a4525d.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	private static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587984390_ef87a4525d.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.";
	
	/**
	 * Request actions that callers send to the service; the broadcast actions below are the
	 * replies.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in the same process get
	 * them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_FAILED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_FILENAME =  EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID =  EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =  EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =  EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =  EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =  EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	// status of the file load
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread by a cancel intent and never reset for this instance, so every later
	 * load or expand it handles is reported as cancelled.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Replaced by each load and each save; the cancel path and onDestroy mark whichever one is
	 * current as cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistFile = null;
	private volatile Playlist.PlaylistExpander playlistBuilder = null;
	/**
	 * Assigned in onCreate, which runs before any intent is handled, so every broadcast path can
	 * use it.
	 */
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1587984390_ef87a4525d_PlaylistManager() {
		// The name passed to the superclass names the worker thread.
		super(Audioplayer_1587984390_ef87a4525d_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * load a playlist from file
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587984390_ef87a4525d_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// Zero disables the age check, because loadPlaylist tests age only when the limit is above
		// zero; a load intent without this extra gets the one-day default instead.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // ignore file age
		return loadIntent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A value of 0 or less accepts a file of any age.
				long maxAgeUnfresh = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS); // ignore a playlist older than a day
				// A null or empty filename skips loading and is reported as ERROR_LOADING.
				if (filename != null && ! "".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeUnfresh);
					
					// Because && binds tighter than ||, this is true if the cancel flag is set, if
					// the loader was cancelled, or if an expander exists and was cancelled.
					if (cancelled || 
							(	playlistFile != null &&
								playlistFile.isCancelled() ||
								playlistBuilder != null &&
								playlistBuilder.isCancelled() 
							)
						) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null); // null playlist id
						return;
					}
					
					// broadcast that file was loaded
					if (playlist != null) {
						Intent resultIntent = new Intent();
						resultIntent.setAction(ACTION_PLAYLIST_LOADED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before the broadcast is sent, so a receiver that calls
						// getCurrentPlaylist sees the new playlist.
						currentPlaylist = playlist;
						
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcastManager.sendBroadcast(resultIntent);
					} else {
						Intent resultIntent = new Intent();
						resultIntent.setAction(ACTION_PLAYLIST_FAILED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						resultIntent.putExtra(EXTRA_STATUS, status.name());
						resultIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(resultIntent);
					}					
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null); // null playlist id
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// A local copy of the static, so a setCurrentPlaylist call during expansion does
				// not change the source.
				Playlist sourcePlaylist = currentPlaylist;
				
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				String sourcePlaylistId = sourcePlaylist.id;
				
				// The four resource ids default to 0 when absent; the caller is expected to supply
				// all of them.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String saveFilename = intent.getStringExtra(EXTRA_FILENAME); 
				boolean saveAfterExpanding = false;
				
				// A null filename also passes this test, because "".equals(null) is false; the
				// flag is then read, and savePlaylist rejects the null name with ERROR_SAVING.
				if (! "".equals(saveFilename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);
				}
				
				// Checked before any resource is read, so a cancel that arrives before this intent
				// is handled skips the work.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					playlist = null;
					return;
				} else if (sourcePlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						// The expander takes the source id and name; the other descriptive fields
						// are copied below, so the expanded playlist keeps the source's metadata.
						playlistBuilder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
					
						// expand the source playlist
						if (playlistBuilder != null) {
							String files[] = res.getStringArray(filesResId);
							String titles[] = res.getStringArray(titlesResId);
							String descriptions[] = res.getStringArray(descriptionsResId);
							String trackTypes[] = res.getStringArray(trackTypesResId);
							
							playlistBuilder.description = sourcePlaylist.description;
							playlistBuilder.author = sourcePlaylist.author;
							playlistBuilder.artwork = sourcePlaylist.artwork;
							playlistBuilder.category = sourcePlaylist.category;
							
							playlist = playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
						
						} else {
							playlist = null;
						}
					}
				}
				
				// A cancel during expansion wins over any result, and the result is dropped.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylistId); // null file name
					return;
				}
				
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService is notified before receivers of the broadcast.
					AudioService.onPlaylistExpanded(playlist);

					// broadcast that playlist was expanded
					if (playlist != null) {
						Intent resultIntent = new Intent();
						resultIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						currentPlaylist = playlist;
						
						resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcastManager.sendBroadcast(resultIntent);
					}
					
					// Saving happens after the EXPANDED broadcast, so the status then moves on to
					// SAVING and ends at SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, saveFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourcePlaylistId); // null file name
				}
				
				
			} else if (ACTION_SAVE.equals(action)) { // save the current playlist
				// If there is no current playlist, savePlaylist reports ERROR_SAVING together with
				// an error broadcast.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is saving is not marked cancelled, so only a pending or running load is
		// cut short.
		if  // cancel any current load
		(	status != PlaylistStatus.SAVING &&
			playlistFile != null && 
			(	playlistFile.isRunning() || playlistFile.isPending()
			)
		) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
			
		// stop any current playlist generation
		if (playlistBuilder != null && 
			(	playlistBuilder.isRunning() || playlistBuilder.isPending()
			)
		) {
			playlistBuilder.cancel();
		}
		
		super.onDestroy();
	}	
	
	/**
	 * Read the persisted playlist status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Stays UNKNOWN when the preferences are missing or no status has been persisted yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPreferences = context.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
		if (statusPreferences == null) {
			return status;
		}
		
		if (statusPreferences.contains(STATUS)) {
			String statusStr = statusPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			
			// valueOf throws IllegalArgumentException if the stored string is not an enum constant
			// name.
			status = PlaylistStatus.valueOf(statusStr);
		}
		
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
		
	/**
	 * Reads the persisted value, so a service killed while loading still reports LOADING until
	 * some later status is set.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				
				// cancel the current load
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				// stop any current playlist generation
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				
				// Requests that the service stop, which leads to onDestroy and its second round of
				// cancel checks.
				stopSelf();
			}
		}
		return  super.onStartCommand(intent, flags, startId);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS, status);
	}
	
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences statusPreferences = getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
		if (statusPreferences != null) {
			SharedPreferences.Editor editor = statusPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(ACTION_PLAYLIST_SAVED);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		resultIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(resultIntent);
	}
	
	/**
	 * The current status name is always included; the filename and playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		} 
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(errorIntent);
	}
	
	/**
	 * ttl is a maximum age in milliseconds, and zero or less disables the check.
	 */
	private Playlist loadPlaylist(String filename, long ttl) {
		Playlist playlist = null;

		// reset the playlist file
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile == null) {
			return playlist;
		}
		
		try {
			// Taken before the file is read, so the time spent loading does not count toward its
			// age.
			long now = System.currentTimeMillis();
			
			// read the saved file
			playlistFile.load(this, filename);

			// A cancel that comes without a failure leaves the status at LOADING; onHandleIntent
			// then changes it to CANCELLED_LOADING.
			if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
				if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}

			// For example, with ttl set to one day and a timestamp 25 hours old, deltaTime is
			// 90,000,000 and exceeds 86,400,000, so the status becomes STALE and null is returned.
			long deltaTime = now - playlistFile.timestamp;
			
			if 
			(	ttl > 0  && (
				deltaTime < 0 || // file was modified in the future
				deltaTime > ttl  // playlist is stale
				)) {
				setStatus(PlaylistStatus.STALE);
				
			} else {
				// build the playlist
				playlist = playlistFile.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told about the playlist only when the file is fresh.
				AudioService.onPlaylistLoaded(playlist);
			}
		} catch (FileNotFoundException fnfe) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
	
	/**
	 * Save the playlist to a file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, null filename or empty filename ends at ERROR_SAVING, with a broadcast
		// that names only the filename.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null); // null playlist id
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// The loader wraps the playlist for writing and replaces playlistFile; the SAVING status
		// keeps onDestroy from marking it cancelled.
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null); // null playlist id
		}
	}
}
