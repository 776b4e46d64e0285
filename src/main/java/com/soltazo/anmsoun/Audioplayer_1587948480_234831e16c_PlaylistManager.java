/*
 * Loads, expands and saves playlists on an IntentService worker thread, and reports each outcome
 * through local broadcasts. Every step records a PlaylistStatus in a volatile field and in a
 * private SharedPreferences file, so readStatus and the is* helpers can read progress from any
 * component. A load reads a file through Playlist.PlaylistLoader, rejects it if it is too old, and
 * stores the result in the static loadedPlaylist. An expand builds a new playlist from that loaded
 * playlist plus string-array resources, and can then save it; a save writes loadedPlaylist to a
 * file. Cancel intents are handled on the main thread in onStartCommand, which flags the loader or
 * expander the worker is using.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1587948480_234831e16c_PlaylistManager extends IntentService {
	// playlist management actions
	private static final String ACTION_LOAD_PLAYLIST =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.action.LOAD";
	/**
	 * Besides the file name, expand intents carry four string-array resource IDs and the
	 * save-after-expanding flag; each ID defaults to 0 when absent.
	 */
	private static final String ACTION_EXPAND_PLAYLIST =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL_PLAYLIST =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.action.CANCEL";

	// extra parameters
	private static final String EXTRA_FILENAME =
			"com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID =
			"com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * When this extra is absent, the load uses MAX_PLAYLIST_AGE_MILLISECS; a value of 0 turns the
	 * age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Holds status.name() in error and not-loaded broadcasts, so receivers get the status in force
	 * when the broadcast was sent.
	 */
	private static final String EXTRA_STATUS =
			"com.soltazo.anmsoun.PlaylistManager.extra.STATUS";

	// keys
	static final String STATUS_KEY = "STATUS";
	
	// default maximum playlist age: one day
	private static final long MAX_PLAYLIST_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
	
	// broadcast
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * All broadcasts go through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers in
	 * this app get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR =
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.broadcast.ERROR";
	
	// playlist management
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
	 * setStatus also mirrors it into preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader and expander of the current operation are kept in fields so that onStartCommand
	 * and onDestroy can cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance and is shared between load, expand and save
	 * intents and the static accessors.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Creates the service; its worker thread is named after this class.
	 */
	public Audioplayer_1587948480_234831e16c_PlaylistManager() {
		super(Audioplayer_1587948480_234831e16c_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Add an intent to load a playlist file to the queue.
	 * @param context the UI thread context (activity)
	 * @param fileName the file name, just the base file name
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent service = new Intent(
			ACTION_LOAD_PLAYLIST,
			null,
			context,
			Audioplayer_1587948480_234831e16c_PlaylistManager.class
		);
		
		service.putExtra(EXTRA_FILENAME, fileName);
		// A maximum age of 0 makes loadPlaylist accept a file with any timestamp, including one
		// dated in the future.
		service.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return service;
	}	
		
	/**
	 * @return The status of the current playlist operation.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Stays UNKNOWN when nothing has been stored yet; Enum.valueOf throws
		// IllegalArgumentException if the stored text names no constant.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must use the same preferences name as saveStatus, or this would read a different file.
		SharedPreferences settings = context.getSharedPreferences(
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager",
			Context.MODE_PRIVATE
		);
		
		if (settings != null) {
			if (settings.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(settings.getString(
					STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()
				));
			}
		}
		return status;
	}

	/**
	 * @return a string unique to this service.
	 */
	public static String getActionPrefix() {
		// Matches the start of this class's action and broadcast names, but not its extra names.
		return "com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager.";
	}
	
	/**
	 * @param playlist the loaded playlist
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * @return The loaded playlist.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * @return True if the playlist is being expanded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, so it reports the last status written even after the service
		// has stopped.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
		
	/**
	 * @return True if the playlist is being loaded.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts both as loading and as saving.
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * @return True if the playlist is being saved.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcast helpers rely on this being set before onHandleIntent runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
	        final String action = intent.getAction();
	        // A cancel is caught here on the main thread because queued intents only run after the
	        // current one finishes. The intent is still handed to super below, where
	        // onHandleIntent ignores it.
	        if (ACTION_CANCEL_PLAYLIST.equals(action)) {
	            cancelled = true;
	            
	            if (playlistFile != null) {
	            	playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	            }	            		
	            if (expander != null) {
	            	expander.cancel();
	            }	            	
	            stopSelf();
	        }
	    }

	    // Don't service calls here. Let the worker thread handle these requests.
	    // Pass other actions to the base class.
	    return super.onStartCommand(intent, flags, startId);
	}	
	
	@Override
	public void onDestroy() {
		// unless saving, cancel an unfinished playlist file operation
		if (status != PlaylistStatus.SAVING &&
			playlistFile != null &&
			(playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// cancel an unfinished expansion
		if (expander != null &&
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				// LOADING is stored first so other components can see a load in progress.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					MAX_PLAYLIST_AGE_MILLISECS
				);
				
				// A null or empty name gives ERROR_LOADING, and no loader is created.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
				
				// A cancel wins over a result: CANCELLED_LOADING replaces FRESH even if the file
				// loaded, although loadPlaylist has by then already notified AudioService.
				if (cancelled ||
					(playlistFile != null && playlistFile.isCancelled()) ||
					(expander != null && expander.isCancelled())
				) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				
				// The status sent is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
				if (playlist == null) {
					Intent event = new Intent();
					event.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					event.addCategory(Intent.CATEGORY_DEFAULT);
					event.putExtra(EXTRA_STATUS, status.name());
					event.putExtra(EXTRA_FILENAME, fileName);
					broadcastManager.sendBroadcast(event);					
				} else {
					if (playlist != null) {
						
						Intent event = new Intent();
						event.setAction(BROADCAST_PLAYLIST_LOADED);
						event.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before broadcasting so receivers can fetch it with
						// getLoadedPlaylist.
						loadedPlaylist = playlist;
						event.putExtra(EXTRA_FILENAME, fileName);
						event.putExtra(EXTRA_PLAYLIST_ID, playlist.id);						
						broadcastManager.sendBroadcast(event);
					}				
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				String playlistId = null;
				// Expansion always starts from the playlist left by the last load or expand; if
				// there is none, the result is ERROR_EXPANDING.
				Playlist expandedPlaylist = loadedPlaylist;
				
				if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				playlistId = expandedPlaylist.id;
				
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null file name passes the empty-string test, so with the flag set,
				// savePlaylist still runs and then reports ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, expandedPlaylist.id);
					playlist = null;
					return;
				} else if (expandedPlaylist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// The expander copies the loaded playlist's id, name and metadata; expand
						// combines the four resource arrays, and build returns a new Playlist.
						expander = new Playlist.PlaylistExpander(expandedPlaylist.id, expandedPlaylist.name);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.description = expandedPlaylist.description;
							expander.author = expandedPlaylist.author;
							expander.artwork = expandedPlaylist.artwork;
							expander.category = expandedPlaylist.category;
							playlist = expander
								.expand(files, titles, descriptions, trackTypes)
								.build();
						}
					}
				}
				
				// An expander cancelled from onStartCommand during expand gives
				// CANCELLED_EXPANDING instead of a result.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);		
					return;
				}
				
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					
					// AudioService is told about the expanded playlist before the broadcast goes
					// out.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {						
						Intent event = new Intent();
						event.setAction(BROADCAST_PLAYLIST_EXPANDED);
						event.addCategory(Intent.CATEGORY_DEFAULT);
						// loadedPlaylist is replaced by the expanded result before the broadcast.
						loadedPlaylist = playlist;
						event.putExtra(EXTRA_PLAYLIST_ID, playlist.id);						
						broadcastManager.sendBroadcast(event);						
					}
					
					if (saveAfterExpanding) {
						// The status then moves from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING.
						savePlaylist(playlist, fileName);
					}					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist holds at this moment; if it is null, the result is
				// ERROR_SAVING.
				final Playlist playlist = loadedPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Only an IOException from save is caught, and it leaves saved false so the error path runs;
	 * any other exception propagates.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		boolean saved = false;
		if (playlist != null &&
			fileName != null &&
			!"".equals(fileName)
		) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, fileName);
					saved = true;
					// SAVED is stored before the broadcast so receivers that call readStatus see
					// it.
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (saved == false) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		// The field and the preference are updated together, so the in-memory and persisted status
		// match.
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * Fire broadcast event saying that saving has finished.
	 * @param fileName the file name of the saved playlist (base name only)
	 */
	private void broadcastPlaylistSaved(String fileName) {
		Intent event = new Intent();
		event.setAction(BROADCAST_PLAYLIST_SAVED);
		event.addCategory(Intent.CATEGORY_DEFAULT);
		event.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(event);		
	}
	
	/**
	 * Fire broadcast event reporting the current status as an error.
	 * @param fileName the playlist file name, or null
	 * @param playlistId the playlist ID, or null
	 */
	private void broadcastError(String fileName, String playlistId) {
		// The status is read from the field, so callers set the error status before calling this.
		Intent event = new Intent();
		event.setAction(BROADCAST_ERROR);
		event.addCategory(Intent.CATEGORY_DEFAULT);
		event.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			event.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			event.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(event);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = this.getSharedPreferences(
			"com.soltazo.anmsoun.Audioplayer_1587948480_234831e16c.PlaylistManager",
			Context.MODE_PRIVATE
		);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus called right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	private Playlist loadPlaylist(String fileName, final long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			// This local shadows the field and is used only on the exception paths.
			PlaylistStatus status = PlaylistStatus.ERROR_LOADING;
			try {				
				// The time is taken before the load, so time spent reading does not add to the
				// age. With a one-day maximum of 86,400,000 ms, a timestamp 90,000,000 ms before
				// this time gives an age above the maximum, so the file is STALE.
				final long timeNowMillisecs = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				
				if (playlistFile.isCancelled()) {
					// No status is set here; onHandleIntent sees the cancelled loader and records
					// CANCELLED_LOADING.
					return null;
				}
				
				if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
								
				final long playlistFileLoadedMillisecs = playlistFile.timestamp;
				final long fileAgeMillisecs = timeNowMillisecs - playlistFileLoadedMillisecs;		
				
				// reject files older than the maximum age or dated in the future;
				// a maximum age of 0 accepts any file
				if (maxAgeMillisecs > 0L &&
					(fileAgeMillisecs < 0L || fileAgeMillisecs > maxAgeMillisecs)
				) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				playlist = playlistFile.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				
				// notify AudioService
				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to give NOT_FOUND.
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(status);
		}
		// Reached only after an exception, so playlist is still null here.
		return playlist;
	}
}
