/*
 * An IntentService that loads, expands and saves playlists one request at a time on its worker
 * thread, and reports each outcome through local broadcasts. Progress is kept as a PlaylistStatus
 * in a volatile field and in private SharedPreferences, so other components can query it through
 * the static helpers. The static currentPlaylist holds the last playlist that was loaded or
 * expanded. Expand and save both work on it, so a successful load or setCurrentPlaylist must come
 * first. Cancel requests are handled in onStartCommand instead of the work queue; they flag the
 * running loader or expander and stop the service.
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

public class Audioplayer_1587955959_4d3a495269_PlaylistManager extends IntentService {
	/**
	 * Serves as the action prefix, the broadcast prefix and the SharedPreferences file name.
	 */
	private static final String SELF_NAME = "com.soltazo.anmsoun." + "Audioplayer_1587955959_4d3a495269" + ".PlaylistManager";
	
	public static String getActionPrefix() { return SELF_NAME + '.'; }

	/**
	 * Extra keys use a shorter prefix than actions and broadcasts.
	 */
	private static final String EXTRA_KEY_PREFIX = "com.soltazo.anmsoun" + ".PlaylistManager" + ".extra.";
	
	private static final String EXTRA_KEY_MAX_AGE_MILLISECS = EXTRA_KEY_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_KEY_FILENAME = EXTRA_KEY_PREFIX + "FILENAME";
	private static final String EXTRA_KEY_PLAYLIST_ID = EXTRA_KEY_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_KEY_SAVE_AFTER_EXPANDING = EXTRA_KEY_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_KEY_STATUS = EXTRA_KEY_PREFIX + "STATUS";
	
	/**
	 * Resource ids of the string arrays read during expansion; each defaults to 0 when absent.
	 */
	private static final String EXTRA_KEY_FILES_RES_ID = EXTRA_KEY_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_KEY_TITLES_RES_ID = EXTRA_KEY_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_KEY_DESCRIPTIONS_RES_ID = EXTRA_KEY_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_KEY_TRACK_TYPES_RES_ID = EXTRA_KEY_PREFIX + "TRACK_TYPES_RES_ID";
	
	/**
	 * For example, the load action becomes
	 * "com.soltazo.anmsoun.Audioplayer_1587955959_4d3a495269.PlaylistManager.action.LOAD".
	 */
	private static final String ACTION_PREFIX = getActionPrefix();
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BCAST_PREFIX = SELF_NAME + ".broadcast.";
	
	private static final String BCAST_ERROR = BCAST_PREFIX + "ERROR";
	private static final String BCAST_PLAYLIST_LOADED = BCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BCAST_PLAYLIST_SAVED = BCAST_PREFIX + "PLAYLIST_SAVED";
	
	/**
	 * The single preferences key under which the status name is stored.
	 */
	private static final String STATUS_KEY_PREFIX = "STATUS";
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager = null;
	
	/**
	 * Static, so it is shared with getCurrentPlaylist and setCurrentPlaylist and outlives one
	 * service instance.
	 */
	private static Playlist currentPlaylist = null;
	
	public Audioplayer_1587955959_4d3a495269_PlaylistManager() {
		super("Audioplayer_1587955959_4d3a495269_PlaylistManager");
	}

	
    static Intent newLoadIntent(final Context context, final String filename) {
    	final Intent res = new Intent(Audioplayer_1587955959_4d3a495269_PlaylistManager.ACTION_LOAD
    							, null
    							, context
    							, Audioplayer_1587955959_4d3a495269_PlaylistManager.class);
    	res.putExtra(Audioplayer_1587955959_4d3a495269_PlaylistManager.EXTRA_KEY_FILENAME, filename);
    	// A max age of 0 turns the staleness check off. Without this extra, onHandleIntent falls
    	// back to one day.
    	res.putExtra(Audioplayer_1587955959_4d3a495269_PlaylistManager.EXTRA_KEY_MAX_AGE_MILLISECS, 0L);
    	return res;
    }
    
    /**
     * Returns null when the file is missing, loading fails, the playlist is stale or the load is
     * cancelled; the status set here tells these apart. A cancelled load sets no status here, and
     * the caller handles it.
     */
    private Playlist loadPlaylist(final String localFileName, final long maxAgeMillisecs) {
    	Playlist res = null;

    	loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
    		try {
    			// The time is taken before loading, so the time spent loading does not count
    			// toward the age.
    			final long currentMillis = System.currentTimeMillis();
    			loader.load(this, localFileName);
    			if (!loader.isCancelled() && !loader.hasFailed()) {
    				// Check the age, to see if the playlist is stale
    				final long age = currentMillis - loader.timestamp;
    				// With a max age of one day (86,400,000 ms) and a timestamp two days old, age
    				// is 172,800,000 and the playlist is STALE. A negative age, meaning a future
    				// timestamp, is also stale.
    				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
    					// Stale playlist
    					setStatus(PlaylistStatus.STALE);
    				} else {
    					res = loader.createPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
	    		    	AudioService.onPlaylistLoaded(res);
    				}
    			} else if (loader.hasFailed()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		} catch (final FileNotFoundException fnfe) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (final IOException ioe) {
    			ioe.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return res;
    }
    
	/**
	 * Reads the persisted status so callers outside the worker thread can see progress. Returns
	 * UNKNOWN if no status has been written yet.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus res = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = context.getSharedPreferences(SELF_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains(STATUS_KEY_PREFIX)) {
				res = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY_PREFIX, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return res;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {
		
		currentPlaylist = playlist;
	}
    
	/**
	 * The field feeds this instance's broadcasts, and the preference feeds readStatus.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY_PREFIX, status);
	}
	
	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences sharedPreferences = getSharedPreferences(SELF_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new status before the next
				// step runs.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent bcast = new Intent();
		bcast.setAction(BCAST_PLAYLIST_SAVED);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra(EXTRA_KEY_FILENAME, filename);
		// broadcastManager is set in onCreate, so broadcasts must not be sent before it.
		broadcastManager.sendBroadcast(bcast);
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		final Intent bcast = new Intent();
		bcast.setAction(BCAST_ERROR);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which failure occurred.
		bcast.putExtra(EXTRA_KEY_STATUS, this.status.name());
		if (filename != null)
			bcast.putExtra(EXTRA_KEY_FILENAME, filename);
		if (playlistId != null)
			bcast.putExtra(EXTRA_KEY_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(bcast);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A null playlist or a null or empty filename skips saving and ends in ERROR_SAVING. Reusing
	 * the loader field with status SAVING keeps onDestroy from cancelling it.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error status and broadcast below.
					return;
				} catch (final IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so the save is not interrupted.
		if (this.status != PlaylistStatus.SAVING) {
			// Can only update attribute (to interrupt loading thread) if not saving
			if (this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
				// Defaults to one day when the extra is absent; newLoadIntent passes 0.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_KEY_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// Cancellation can come from the flag, the loader or the expander.
				if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
	    			broadcastError(filename, null);
				} else {
	    			if (playlist != null) {
	    				if (playlist != null) {
	    					final Intent bcast = new Intent();
	    					bcast.setAction(BCAST_PLAYLIST_LOADED);
	    					bcast.addCategory(Intent.CATEGORY_DEFAULT);
	    					// currentPlaylist is replaced only after a successful load.
	    					currentPlaylist = playlist;
	    					bcast.putExtra(EXTRA_KEY_FILENAME, filename);
	    					bcast.putExtra(EXTRA_KEY_PLAYLIST_ID, playlist.id);
	    					broadcastManager.sendBroadcast(bcast);
	    				}
	    			} else {
	    				// Broadcast that playlist was not loaded
	    				final Intent bcast = new Intent();
	    				bcast.setAction(BCAST_PLAYLIST_NOT_LOADED);
	    				bcast.addCategory(Intent.CATEGORY_DEFAULT);
	    				// The status here is STALE, NOT_FOUND or ERROR_LOADING, depending on how
	    				// loadPlaylist returned.
	    				bcast.putExtra(EXTRA_KEY_STATUS, this.status.name());
			    		bcast.putExtra(EXTRA_KEY_FILENAME, filename);
	    				broadcastManager.sendBroadcast(bcast);
	    			}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works from a snapshot of the shared playlist.
				final Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null) {
					Playlist expandedPlaylist = null;
					final int filesResId = intent.getIntExtra(EXTRA_KEY_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_KEY_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_KEY_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_KEY_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
					// Saving is requested only when the flag is set and the filename is not empty.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_KEY_SAVE_AFTER_EXPANDING, false);
		    		
		    		if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, originalPlaylist.id);
		    			return;
		    		} else if (originalPlaylist != null) {
		    			final Resources res = getResources();
		    			if (res != null) {
		    				// The expanded playlist keeps the original id, name and metadata; its
		    				// tracks come from the four parallel string arrays.
		    				expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
			    			if (expander != null) {
			    				final String[] expandedFiles = res.getStringArray(filesResId);
			    				final String[] expandedTitles = res.getStringArray(titlesResId);
			    				final String[] expandedDescriptions = res.getStringArray(descriptionsResId);
			    				final String[] expandedTrackTypes = res.getStringArray(trackTypesResId);
			    				expander.author = originalPlaylist.author;
			    				expander.description = originalPlaylist.description;
			    				expander.category = originalPlaylist.category;
			    				expander.artwork = originalPlaylist.artwork;
			    				expandedPlaylist = this.expander.expand(expandedFiles, expandedTitles, expandedDescriptions, expandedTrackTypes).build();
			    			}
		    			}
		    		}
		    		
					// Cancellation during expand takes priority over any result it built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, originalPlaylist.id);
		    		} else if (expandedPlaylist != null) {
		    			setStatus(PlaylistStatus.EXPANDED);
		    	    	AudioService.onPlaylistExpanded(expandedPlaylist);
		    	    	if (expandedPlaylist != null) {
		    				final Intent bcast = new Intent();
		    				bcast.setAction(BCAST_PLAYLIST_EXPANDED);
		    				bcast.addCategory(Intent.CATEGORY_DEFAULT);
		    				// A later save action will then write the expanded playlist.
		    				currentPlaylist = expandedPlaylist;
		    				bcast.putExtra(EXTRA_KEY_PLAYLIST_ID, expandedPlaylist.id);
		    				broadcastManager.sendBroadcast(bcast);
		    			}
		    			if (saveAfterExpanding) {
		    				// The save runs synchronously on this same worker thread and sets its
		    				// own status.
		    				savePlaylist(expandedPlaylist, filename);
		    			}
		    		} else {
		    			setStatus(PlaylistStatus.ERROR_EXPANDING);
		    			broadcastError(null, originalPlaylist.id);
		    		}
				} else {
	    			// No current playlist means there is nothing to expand.
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
				// A null current playlist ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Ignore!
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// This runs on the main thread before the intent is queued, so cancelling acts at once
		// instead of waiting behind the running job. The queued cancel intent is then ignored by
		// onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// The flag is never reset for the rest of this instance's life.
			cancelled = true;
			if (this.loader != null)
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (this.expander != null)
				this.expander.cancel();
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	
}
