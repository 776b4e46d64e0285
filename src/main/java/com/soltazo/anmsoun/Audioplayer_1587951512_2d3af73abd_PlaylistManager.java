package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.soltazo.anmsoun.Playlist.PlaylistExpander;
import com.soltazo.anmsoun.Playlist.PlaylistLoader;
import com.soltazo.anmsoun.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. 
 * <p>
 * Loads, expands and saves playlists.
 */
public class Audioplayer_1587951512_2d3af73abd_PlaylistManager extends IntentService {
	/**
	 * Actions are matched with equals() in onStartCommand and onHandleIntent, so senders must use
	 * these exact strings.
	 */
	private static final String ACTION_LOAD = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcast actions. Each broadcast also adds CATEGORY_DEFAULT, so receiver filters must match
	 * both the action and that category.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys use a shorter prefix than the action strings. Senders and receivers must use
	 * these constants, not a rebuilt name.
	 */
	private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
	
	/* Report status */
	private static final String PREFS_ID = "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager";
	/**
	 * setStatus stores the enum name under this key, and readStatus turns it back with valueOf.
	 */
	private static final String PREF_STATUS = "STATUS";
	/* END Report status */
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * volatile because onHandleIntent writes these on the worker thread, while onStartCommand and
	 * onDestroy read them on the main thread to cancel work.
	 */
	private volatile PlaylistLoader playlistFile;
	
	// Playlist most recently loaded or expanded
	private static Playlist loadedPlaylist = null;
	
	private volatile PlaylistExpander expandTask;
	
	/**
	 * Set by ACTION_CANCEL and never cleared in this class, so later intents handled by the same
	 * instance also see it as cancelled.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcaster;
	
	public Audioplayer_1587951512_2d3af73abd_PlaylistManager() {
		super("Audioplayer_1587951512_2d3af73abd_PlaylistManager");
	}
	
	
	
	/**
	 * Read the status persisted in shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Reads the same private file that writeStatus writes. valueOf throws
		// IllegalArgumentException if the stored string is not a PlaylistStatus name.
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		if(sharedPrefs != null)
			if(sharedPrefs.contains(PREF_STATUS))
				status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	
	
	/**
	 * @return "com.soltazo.anmsoun.Audioplayer_1587951512_2d3af73abd.PlaylistManager."
	 */
	public static String getPreferenceKeyPrefix() {
		// The trailing dot separates the prefix from the key that follows it.
		return PREFS_ID + ".";
	}
	
	
	/**
	 * Reads the persisted status, not the field, so static callers without the service instance
	 * see the last status written.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	
	
	@Override
	public void onCreate() {
		// onCreate runs before any intent is handled, so broadcaster is set before the first
		// broadcast.
		super.onCreate();
		
		// Get a handle to the LocalBroadcastManager
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	
	
	/**
	 * Builds an Intent that makes this service load the given playlist file.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587951512_2d3af73abd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns off the age check in loadPlaylist. Without this extra, onHandleIntent would fall
		// back to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0); // No maximum age
		return intent;
	}
	
	// Returns null if the file is missing, unreadable, cancelled or older than maxAgeMillisecs
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Stored in the field before load() so onStartCommand can mark it CANCELLED while the file
		// is opened and read.
		playlistFile = new PlaylistLoader();
		
		Playlist playlist = null;
		if(playlistFile != null) {
			try {
				// Taken before load(), so the time spent loading does not add to the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				
				// On cancel or failure, the result stays null. On cancel the status stays LOADING
				// as set by onHandleIntent.
				if(!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long lastModified = playlistFile.timestamp;
					long age = now - lastModified;
					boolean stale = false;
					
					// Example: maxAgeMillisecs 86400000 and a file modified 90000000 ms ago gives
					// stale. A negative age, meaning a modification time later than now, is also
					// stale when a limit is set.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
						stale = true;
					
					if(stale) {
						// The null result makes onHandleIntent broadcast PLAYLIST_NOT_LOADED,
						// carrying STALE.
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told before onHandleIntent stores loadedPlaylist and
						// broadcasts.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if(playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException fnfe) {
				// This catch must stay ahead of IOException, because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	/**
	 * Set the playlist held by the PlaylistManager.
	 * @param playlist
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	
	
	// Writes the playlist to the given file.
	private void savePlaylist(Playlist freshPlaylist, String filename) {
		// A null playlist, or a null or empty filename, skips the save and falls through to
		// ERROR_SAVING.
		if(freshPlaylist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces the loader field. While status is SAVING, onDestroy leaves it running.
			playlistFile = new PlaylistLoader(freshPlaylist);
			if(playlistFile == null) {
				return;
			}
			
			try {
				playlistFile.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here keeps a successful save from reaching the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	
	/**
	 * The field feeds error broadcasts, and the persisted copy feeds the static readStatus
	 * callers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(PREF_STATUS, status);
	}
	
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}	
	
	
	private void writeStatus(String prefKey, PlaylistStatus value) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		if(sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if(prefsEditor != null) {
				prefsEditor.putString(prefKey, value.name());
				// commit() writes synchronously. All setStatus calls come from onHandleIntent, so
				// this runs on the worker thread.
				prefsEditor.commit();
			}
		}
	}
	private void broadcastError(String filename, String playlistId) {
		/**
		 * Sends the current status along with the optional filename and playlist ID
		 * as extras.
		 */
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current field value, so callers must call setStatus before broadcasting.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	
	
	/** 
	 * send an intent to this service and it will catch the ACTION_CANCEL and will stop the
	 * loading and expanding work
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread while onHandleIntent may be busy on the worker, so cancelling
		// happens here and not in the queue. The cancel intent is still queued, and onHandleIntent
		// ignores it.
		if(intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
				if(playlistFile != null) {
					playlistFile.state = LoaderState.CANCELLED;
				}
				if(expandTask != null) {
					expandTask.cancel();
				}
	            // stopSelf() with no id stops the service even if other intents are still queued.
	            stopSelf();
	        }
		}
		
	    return super.onStartCommand(intent, flags, startId);
	}
	
	
	
	public static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	
	
/**
 * The IntentService calls the default constructor, then onCreate(), then onStartCommand(),
 * then onHandleIntent(), then onDestroy().
 */

	@Override
	public void onDestroy () {
		// Stop unfinished loading and expanding work
		if(status != PlaylistStatus.SAVING && playlistFile != null
				&& (playlistFile.isRunning() || playlistFile.isPending())) {
			// Skipped while SAVING so that a save in progress is not cut short.
			playlistFile.state = LoaderState.CANCELLED;
		}
		
		if(expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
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
				// The one-day default applies only when the sender leaves the extra out.
				// createLoadIntent always sets 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if(filename == null || "".equals(filename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, because a cancelled run may still
					// have returned a playlist. A cancelled expandTask left from an earlier expand
					// also marks this load as cancelled.
					if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null){
						if(playlist != null) {
							// Send an Intent to BroadcastReceiver with broadcastIntent
							Intent broadcastIntent = new Intent();
							// The action describes the purpose of the Intent
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Stored before broadcasting so receivers calling getLoadedPlaylist
							// get this playlist.
							loadedPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						// playlist could not be loaded
						Intent broadcastIntent = new Intent();
						// The action describes the purpose of the Intent
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Here status is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						// Broadcasts the Intent to receivers in this application.
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy, so the checks below keep using one playlist even if
				// setLoadedPlaylist replaces the static field.
				Playlist tempLoadedPlaylist = loadedPlaylist;
				
				if(tempLoadedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// Used in error broadcasts
				String playlistId = tempLoadedPlaylist.id;
				
				// A missing extra gives 0, and getStringArray(0) throws
				// Resources.NotFoundException, which is not caught here.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, and savePlaylist then ends in ERROR_SAVING.
				boolean savePlaylist = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				Playlist playlist = null;
				
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, tempLoadedPlaylist.id);
					return;
				} else {
					if(tempLoadedPlaylist != null) {
						Resources rsrc = getResources();
						if(rsrc != null) {
							// Stored in the field before expand() so onStartCommand and onDestroy
							// can cancel it mid-run.
							expandTask = new PlaylistExpander(tempLoadedPlaylist.id, tempLoadedPlaylist.name);
							if(expandTask != null) {
								String[] playlistFiles = rsrc.getStringArray(filesResId);
								String[] playlistTitles = rsrc.getStringArray(titlesResId);
								String[] playlistDescriptions = rsrc.getStringArray(descriptionsResId);
								String[] playlistTrackTypes = rsrc.getStringArray(trackTypesResId);
								
								// Copy the loaded playlist's properties to the expander
								PlaylistExpander expander = expandTask;
								expander.description = tempLoadedPlaylist.description;
								expander.artwork = tempLoadedPlaylist.artwork;
								expander.author = tempLoadedPlaylist.author;
								expander.category = tempLoadedPlaylist.category;
								
								playlist = expander.expand(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).build();
							}
						}
					}
				}
				
				// Playlist should be null if cancelled was set so no need to test for cancelled
				if(expandTask != null && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if(playlist == null){
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					
					if(playlist != null) {
						// Send an Intent to BroadcastReceiver with broadcastIntent
						Intent broadcastIntent = new Intent();
						// The action describes the purpose of the Intent
						broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Replaced before broadcasting so receivers read the expanded playlist.
						loadedPlaylist = playlist;
						
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						// Broadcasts the Intent to receivers in this application.
						broadcaster.sendBroadcast(broadcastIntent);
					}
					
					if(savePlaylist) {
						// The save runs after EXPANDED is broadcast, and its status then replaces
						// EXPANDED.
						savePlaylist(playlist, filename);
					}
				}
			} else if(ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again only when its arguments are valid.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}
}
