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
 * Runs load, expand and save requests one at a time on the IntentService worker thread, while
 * cancel is handled earlier in onStartCommand on the main thread. Status is kept both in a field
 * and in shared preferences, so static helpers can read it without a running instance.
 */
public class Audioplayer_1587951504_d0f697a7f2_PlaylistManager extends IntentService {
	
	private static final String PACKAGE_NAME = "com.soltazo.anmsoun.Audioplayer_1587951504_d0f697a7f2";
	private static final String EXTRA_PACKAGE_PREFIX = "com.soltazo.anmsoun.PlaylistManager.extra.";
	private static final String EXTRA_NAME_FILENAME = EXTRA_PACKAGE_PREFIX + "FILENAME";
	private static final String EXTRA_NAME_MAX_AGE_MILLISECS = EXTRA_PACKAGE_PREFIX + "MAX_AGE_MILLISECS";
	private static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.action.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String EXTRA_NAME_PLAYLIST_ID = EXTRA_PACKAGE_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_NAME_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_NAME_FILES_RES_ID = EXTRA_PACKAGE_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_NAME_TITLES_RES_ID = EXTRA_PACKAGE_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_NAME_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_NAME_TRACK_TYPES_RES_ID = EXTRA_PACKAGE_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_NAME_STATUS = EXTRA_PACKAGE_PREFIX + "STATUS";
	private static final String BROADCAST_PREFIX = PACKAGE_NAME + ".PlaylistManager.broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	private static final String PREFS_NAME = PACKAGE_NAME + ".PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";
	
	/**
	 * The load max age used when an intent carries no max-age extra.
	 */
	private static final long MILLISECS_PER_DAY = DateUtils.DAY_IN_MILLIS;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 * Nothing here resets it, so it stays set for the life of this service instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so it outlives a single service instance and is shared with the static accessors. It
	 * is replaced only after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;		// Most recently loaded or expanded playlist

	
	/**
	 * Returns null when the file is missing, unreadable or stale, or when the loader was cancelled
	 * or failed. In the cancelled case the status is left unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// Create a new PlaylistLoader
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		
		// Load the playlist
		try {
			// Get the playlist load time (in milliseconds) before loading the playlist
			long loadStartTimeMillisecs = System.currentTimeMillis();
			
			// Load the playlist
			loader.load(this, filename);
			
			// Unless it was canceled or failed, store the loaded playlist
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// Determine the age (i.e. length of time between the loader's last modification time and the load start time)
				long age = loadStartTimeMillisecs - loader.timestamp;
				
				// A max age of zero or less disables the check. Otherwise a negative age (modified
				// after loading began) is rejected as stale, as is any age above the limit.
				if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
					// The age is unknown or under the max age, so accept it
					// Get the loaded playlist
					playlist = loader.createPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
					
					// Hand the loaded playlist to AudioService
					AudioService.onPlaylistLoaded(playlist);
				} else {
					// The data was older than the max age, so don't accept it
					setStatus(PlaylistStatus.STALE);
				}
			} else if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}


	/**
	 * Get the last status saved by the most recent PlaylistManager service that ran.
	 * 
	 * @param context The context
	 * @return The last saved status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returned when nothing has been saved yet under the status key.
		PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences savedStates = context.getSharedPreferences(PREFS_NAME, 
			Context.MODE_PRIVATE);

		// The stored value is an enum name written by saveStatus.
		if (savedStates != null && savedStates.contains(PREFS_KEY_STATUS)) {
			String statusStr = savedStates.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			retStatus = PlaylistStatus.valueOf(statusStr);
		}

		return retStatus;
	}


	public static String getActionPrefix() {
		return PREFS_NAME + ".";
	}


	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}


	public Audioplayer_1587951504_d0f697a7f2_PlaylistManager() {
		super("Audioplayer_1587951504_d0f697a7f2_PlaylistManager");
	}


	/**
	 * A max age of 0 turns off the staleness check, so the file is accepted whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587951504_d0f697a7f2_PlaylistManager.class);
		intent.putExtra(EXTRA_NAME_FILENAME, filename);
		intent.putExtra(EXTRA_NAME_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	/**
	 * Attempt to save the given playlist.
	 * 
	 * @param p		The playlist to save.
	 * @param filename		The name and path of the file to save the playlist to
	 */
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist or a null or empty filename skips saving and ends in ERROR_SAVING.
		if (p != null && filename != null && !"".equals(filename)) {
			// Save the playlist
			setStatus(PlaylistStatus.SAVING);
			
			// Create a new PlaylistLoader
			loader = new Playlist.PlaylistLoader(p);
			if (loader == null) {
				return;
			}
			
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// Fall through to below and report error saving
			}
		}
			
		// Playlist could not be saved. Report the error.
		setStatus(PlaylistStatus.ERROR_SAVING);
		// The status is set first because broadcastError reports the current status field.
		// filename may be null here, and the filename extra is then left out.
		broadcastError(filename, null);
	}
	
	
	/**
	 * Set the status of the playlist manager to the given status.
	 * 
	 * @param status		The status to set
	 */
	private void setStatus(PlaylistStatus status) {
		// The field serves this instance. The preference copy serves readStatus and the static is*
		// helpers, which never see the field.
		this.status = status;
		// Save the status in case we need to get it later
		saveStatus(PREFS_KEY_STATUS, status);
	}


	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefsSavedStatus = getSharedPreferences(PREFS_NAME, 
				MODE_PRIVATE);
		if (prefsSavedStatus != null) {
			SharedPreferences.Editor editor = prefsSavedStatus.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set just before this call.
		intent.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// True for EXPANDING as well as LOADING.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// Only SAVING and EXPANDING count as busy; LOADING does not.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, since every broadcast goes through it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	
	@Override
	public void onDestroy() {
		// Stop the loader if necessary unless we're saving (save without cancelling)
		if (status != PlaylistStatus.SAVING) {
	    	if (loader != null && (loader.isRunning() || loader.isPending())) 
			{
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// Stop the expander if necessary
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {		
		if (intent != null) {
			final String action = intent.getAction();
			
			// If loading the playlist, ...
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_NAME_FILENAME);
				// A missing max-age extra defaults to one day.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_NAME_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
				Playlist p = null;
				
				// Without a filename the playlist cannot be loaded
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Attempt to load the playlist using the filename given
				p = loadPlaylist(filename, maxAgeMillisecs);
				// Any cancellation wins over a loaded result: the playlist is dropped and
				// currentPlaylist is left as it was.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// If playlist loaded successfully, ...
				if (p != null) {
					// Notify client that playlist has been loaded
					Intent response = new Intent();
					response.setAction(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
					response.addCategory(Intent.CATEGORY_DEFAULT);
					// Store the loaded playlist in a global variable for later access
					currentPlaylist = p;
					response.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_FILENAME, filename);
					response.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_PLAYLIST_ID, p.id);
					broadcastManager.sendBroadcast(response);
				} else {
					// Playlist could not be loaded
					Intent response = new Intent();
					response.setAction(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
					response.addCategory(Intent.CATEGORY_DEFAULT);
					// This is the status left by loadPlaylist, such as STALE, NOT_FOUND or
					// ERROR_LOADING.
					response.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_STATUS, status.name());
					response.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_FILENAME, filename);
					broadcastManager.sendBroadcast(response);
				}
			}			
			
			// If expanding the playlist, ...
			else if (ACTION_EXPAND.equals(action)) {
				Playlist p = null;
				boolean shouldSave = false;

				setStatus(PlaylistStatus.EXPANDING);
				
				// The playlist to expand
				final Playlist source = currentPlaylist;
				
				if (source != null) {
					String playlistId = source.id;
					
					// All four resource ids must name string arrays. A missing extra yields 0, and
					// getStringArray throws Resources.NotFoundException for an id it cannot find.
					int filesResId = intent.getIntExtra(EXTRA_NAME_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_NAME_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_NAME_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_NAME_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_NAME_FILENAME);
					
					if (!"".equals(filename)) {
						// Saving after expansion is opt-in and defaults to false.
						shouldSave = intent.getBooleanExtra(EXTRA_NAME_SAVE_AFTER_EXPANDING, false);						
					}
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}

					// Expand the playlist
					else if (source != null) {
						// Create a new instance of PlaylistExpander
						final Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(source.id, source.name);
							if (expander != null) {
								final String[] tmpFiles = res.getStringArray(filesResId);
								final String[] tmpTitles = res.getStringArray(titlesResId);
								final String[] tmpDescriptions = res.getStringArray(descriptionsResId);
								final String[] tmpTrackTypes = res.getStringArray(trackTypesResId);
								
								// Pass the source playlist's settings to the expander
								expander.description = source.description;
		    					expander.author = source.author;
		    					expander.artwork = source.artwork;
		    					expander.category = source.category;
							
								p = expander.expand(tmpFiles, tmpTitles, tmpDescriptions, tmpTrackTypes).build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					// If the playlist could be expanded successfully, ...
					if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(p);
						
						if (p != null) {
							// Notify client that playlist has been expanded
							Intent response = new Intent();
							response.setAction(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							response.addCategory(Intent.CATEGORY_DEFAULT);
							// Store the expanded playlist in a global variable for later access
							currentPlaylist = p;
							response.putExtra(Audioplayer_1587951504_d0f697a7f2_PlaylistManager.EXTRA_NAME_PLAYLIST_ID, p.id);
							broadcastManager.sendBroadcast(response);
						}
						
						if (shouldSave) {
							// Runs only after the expanded broadcast, so clients get the expansion
							// result even if saving then fails.
							savePlaylist(p, filename);
							return;
						}
					} else {
						// Playlist could not be expanded
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}	
				} else {
					// Playlist could not be expanded because there was no source playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			}
			
			// If saving the playlist, ...
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its arguments are valid, or moves to
				// ERROR_SAVING when they are not.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_NAME_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			
			// If canceling, ...
			else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here. The service was cancelled in onStartCommand.
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// If canceling, ...
			if (ACTION_CANCEL.equals(action)) {
				// Set here rather than in onHandleIntent because queued intents run in order, so a
				// cancel queued behind a long load would not be reached until the load ended.
				cancelled = true;
				// Stop the loader if necessary
		    	if (loader != null) {
		    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// Stop the expander if necessary
				if (expander != null) {
					expander.cancel();
				}

				// super.onStartCommand below still queues this intent, and onHandleIntent does
				// nothing for it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
