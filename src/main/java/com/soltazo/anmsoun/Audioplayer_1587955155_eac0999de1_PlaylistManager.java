/*
 * Runs playlist work (loading from a file, expanding from resource arrays, and saving) on the
 * IntentService worker thread, one queued intent at a time. Each step records a PlaylistStatus
 * both in a field and in SharedPreferences, so other components can poll progress through the
 * static readers without binding to the service. The static currentPlaylist passes results between
 * intents: LOAD and EXPAND set it, and EXPAND and SAVE read it. Outcomes go out as local
 * broadcasts, and a CANCEL intent is acted on in onStartCommand so it can reach work already in
 * flight.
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

public class Audioplayer_1587955155_eac0999de1_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance for as long as the process lives and is shared
	 * with callers through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * once set it is not cleared for this instance.
	 */
	private volatile boolean cancelled;
	
    /**
     * Holds whichever loader was last created for a load or a save, so onDestroy and
     * onStartCommand can mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    
    private volatile Playlist.PlaylistExpander playlistExpander;
    
    private LocalBroadcastManager broadcastManager;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    public Audioplayer_1587955155_eac0999de1_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1587955155_eac0999de1_PlaylistManager");
    }

    /**
     * The max age of 0 makes loadPlaylist accept a stored playlist of any age. An intent without
     * the extra falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.action.LOAD",
								   null,
								   context,
								   Audioplayer_1587955155_eac0999de1_PlaylistManager.class);
		intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME",
						filename);
		intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS",
						0L);
		return intent;
    }
    
    /**
     * Returns the loaded playlist, or null when loading was cancelled, failed or found a stale
     * file; the status left behind tells these cases apart.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    	playlistLoader = new Playlist.PlaylistLoader();
    	if (playlistLoader != null) {
    		Playlist playlist = null;
	    	try {
	        	// Taken before load so the age reflects when loading started.
	        	long currentEpoch = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
				    boolean freshOrForced = true;
				    // A non-positive maximum age accepts playlists of any age.
				    if (maxAgeMillis > 0) {
				        // Example: with maxAgeMillis of 86,400,000 and a timestamp 90,000,000 ms
				        // before loading began, ageMillis is over the limit, so the status becomes
				        // STALE and null is returned. A timestamp in the future gives a negative
				        // age and is also rejected.
				        long ageMillis = currentEpoch - playlistLoader.timestamp;
				        if (ageMillis < 0 || ageMillis > maxAgeMillis) {
				            freshOrForced = false;
				            setStatus(PlaylistStatus.STALE);
				        }
				    }
				    
				    if (freshOrForced) {
		    				// AudioService is told about the new playlist here, before
		    				// onHandleIntent broadcasts it or stores it as current.
		    				playlist = playlistLoader.createPlaylist(this);
				        setStatus(PlaylistStatus.FRESH);
			                AudioService.onPlaylistLoaded(playlist);
				    }
				} else if (playlistLoader.hasFailed()) {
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
		return null;
    }
    
    /**
     * Reports the last committed status, which can lag behind or outlive the work it describes. It
     * returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager",
    														   Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS")) {
	    	String statusValue = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
	    	status = PlaylistStatus.valueOf(statusValue);
    	}
    	return status;
    }
    
	/**
	 * Returns the common prefix of this service's action strings.
	 */
	public static String getActionPrefix() {
		return "com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.";
	}
	
    static void setCurrentPlaylist(final Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast,
     * without touching the loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return ;
    	}
    	setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field. Because status is SAVING at this point, onDestroy leaves this
		// loader alone.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
    	if(playlistLoader != null) {
    		try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_SAVING);
	    		broadcastError(filename, null);
			}
    	}
    }
    
    /**
     * Updates the in-memory status that broadcasts read, and persists it under the STATUS key for
     * readStatus.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	
    	String statusPrefName = "STATUS";
    	saveStatus(statusPrefName, status);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
    	Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME",
				 				 filename);
    	broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    private void saveStatus(final String prefName, final PlaylistStatus status) {
    	SharedPreferences prefs = getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager",
    												   Context.MODE_PRIVATE);
    	if (prefs != null) {
	    	SharedPreferences.Editor prefsEditor = prefs.edit();
	    	if (prefsEditor != null) {
	    		prefsEditor.putString(prefName, status.name());
			// commit writes synchronously, so a reader in another component sees the new status as
			// soon as this returns. This runs on the worker thread, not the UI thread.
			prefsEditor.commit();
	    	}
    	}
    }
    
    /**
     * The STATUS extra carries the current status, so every caller sets the failure status before
     * calling this.
     */
    private void broadcastError(final String filename, final String playlistId) {
    	Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS",
				 				 status.name());
    	if (filename != null) {
	    	broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME",
					 				 filename);
    	}
    	if (playlistId != null) {
	    	broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID",
					 				 playlistId);
    	}
    	broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Each of these helpers reads the persisted status, so any component holding a ContextWrapper
     * can ask without a reference to the service.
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
    	super.onCreate();
    	// Must be ready before any intent is handled, because every broadcast goes through it.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
	    	// A loader is cancelled only when no save is in progress, so a save that is still
	    	// running is not cut off when the service is destroyed.
	    	if (status != PlaylistStatus.SAVING && playlistLoader != null) {
		    	if (playlistLoader.isPending() || playlistLoader.isRunning()) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
	    	}
	    	if (playlistExpander != null) {
	    		if (playlistExpander.isPending() || playlistExpander.isRunning()) {
	    			playlistExpander.cancel();
	    		}
	    	}
    		super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
	    		if ("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.action.LOAD".equals(action)) {
		    		// Set first, so isLoadingOrExpanding reports true for the whole load.
		    		setStatus(PlaylistStatus.LOADING);
			    	String filename = intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
			    	
			    	// A missing extra means one day; createLoadIntent always sends 0, which
			    	// accepts any age.
			    	long invalidateAfterAgeMillis = intent.getLongExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS",
			    													    DateUtils.DAY_IN_MILLIS);
			    	
			    	if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return ;
			    	}
			    	
			    	Playlist playlist = loadPlaylist(filename, invalidateAfterAgeMillis);
			    	// Checked after loading, so a cancel that arrived during the load overrides
			    	// whatever status loadPlaylist set.
			    	if (cancelled || (playlistLoader != null && playlistLoader.isCancelled() || (playlistExpander != null && playlistExpander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return ;
			    	}
			    	if (playlist != null) {
					if (playlist != null) {
				    		Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.broadcast.PLAYLIST_LOADED");
				            broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
				    		// The static playlist is replaced only on success; a failed load keeps
				    		// the earlier playlist.
				    		setCurrentPlaylist(playlist);
				    		broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
						broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID",
												 playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					return ;
			    	}
			    	else {
					Intent broadcastIntent = new Intent();
				    broadcastIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				    broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			    	// The status here is the one loadPlaylist left, such as STALE, NOT_FOUND or
			    	// ERROR_LOADING, so receivers can tell the reason.
			    	broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS",
							 				 status.name());
			    	broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(broadcastIntent);
					return ;
			    	}
	    		} else if ("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.action.EXPAND".equals(action)) {
		    		setStatus(PlaylistStatus.EXPANDING);
			    	// EXPAND works on the playlist from an earlier LOAD or EXPAND; without one it
			    	// ends at ERROR_EXPANDING, with no ids in the broadcast.
			    	Playlist playlist = getCurrentPlaylist();
			    	if (playlist != null) {
			    		String playlistId = playlist.id;
				    	// Each id defaults to 0, which names no resource, so the caller must
				    	// supply all four arrays.
				    	int filesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID", 0);
				    	int titlesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID", 0);
				    	int descriptionsResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				    	int trackTypesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				    	String filename = intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
		            	// A null filename still gives true here, because "".equals(null) is false;
		            	// the later save then fails its guard and ends as ERROR_SAVING.
		            	boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
			    	
				    	Playlist playlistToPlay = null;
				    	if (cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlist.id);
							return ;
				    	} else if (playlist != null) {
					        Resources resources = getResources();
					        if (resources != null) {
					        	// The expander starts from the current playlist's id, name and
					        	// metadata, so the expanded playlist keeps them.
					        	playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						        if (playlistExpander != null) {
						            String[] files = resources.getStringArray(filesResId);
						            String[] titles = resources.getStringArray(titlesResId);
						            String[] descriptions = resources.getStringArray(descriptionsResId);
						            String[] trackTypes = resources.getStringArray(trackTypesResId);
						            
						            playlistExpander.description = playlist.description;
						            playlistExpander.artwork = playlist.artwork;
						            playlistExpander.author = playlist.author;
						            playlistExpander.category = playlist.category;
						
						            playlistToPlay = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
						        }
					        }
						}
			    		// A cancel that arrives during expand is seen only here, after the work is
			    		// done, and the result is thrown away.
			    		if (playlistExpander != null && playlistExpander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
							return ;
			    		}
			    		if (playlistToPlay != null) {
							setStatus(PlaylistStatus.EXPANDED);
					        // AudioService hears of the result before it becomes current and is
					        // broadcast, matching the order used after a load.
					        AudioService.onPlaylistExpanded(playlistToPlay);
							if (playlistToPlay != null) {
						    	Intent broadcastIntent = new Intent();
						        broadcastIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlistToPlay);
								broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID",
										 				 playlistToPlay.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
					    	if (saveAfterExpanding) {
								// The save runs after the EXPANDED broadcast, so the status moves
								// on to SAVING and then SAVED or ERROR_SAVING.
								savePlaylist(playlistToPlay, filename);
								return ;
					    	}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
						return ;
					}
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				return ;
	    		} else if ("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.action.SAVE".equals(action)) {
	    			// Set before the call; savePlaylist sets it again or replaces it with
	    			// ERROR_SAVING.
	    			setStatus(PlaylistStatus.SAVING);
    				Playlist playlist = getCurrentPlaylist();
		    		savePlaylist(playlist, intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME"));
				return ;
	    		} else if ("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.action.CANCEL".equals(action)) {
				return ;
	    		}
		}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    	if (intent != null) {
		    	if ("com.soltazo.anmsoun.Audioplayer_1587955155_eac0999de1.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistLoader != null) {
			    		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
			    		playlistExpander.cancel();
				}
				// Stops the service; onDestroy then cancels any loader or expander that is still
				// pending or running.
				stopSelf();
		    	}
	    	}
	    	// The intent is still passed on, so a CANCEL also gets queued and reaches
	    	// onHandleIntent.
	    	return super.onStartCommand(intent, flags, startId);
    }
}
