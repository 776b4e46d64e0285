/*
 * Background service that loads a playlist from a file, expands the current playlist from four
 * resource string arrays, and saves a playlist, reporting each outcome through local broadcasts.
 * Each action first sets a PlaylistStatus, and setStatus both keeps it in a field and commits it
 * to shared preferences. The broadcast senders copy that status into their intents, so the status
 * must be set before a broadcast goes out. The static currentPlaylist links the operations: load
 * and expand replace it inside their broadcast helpers, while expand and save read it.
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

/**
 * Runs each queued intent in turn on one worker thread, while onStartCommand runs on the main
 * thread, so a cancel request reaches running work at once. Status is also written to shared
 * preferences so the static checks can read it without a service instance.
 */
public class Audioplayer_1587955950_d7e9b874df_PlaylistManager extends IntentService
{
	/**
	 * These fields are volatile because the main thread writes them (cancel, onDestroy) while the
	 * worker thread reads them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by loadPlaylist and savePlaylist. Cancel and onDestroy mark it cancelled by writing its
	 * state directly.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set only on the expand path. Cancel and onDestroy call its cancel().
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Checked by load after loading and by expand before it starts.
	 */
	private volatile boolean cancelled;
	
	/**
	 * EXPAND and SAVE both act on this playlist, and a successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist;
	
//================================================================================
// Constants
//================================================================================

	public static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587955950_d7e9b874df.PlaylistManager.";
	/**
	 * Extras use this shorter prefix, unlike actions and broadcasts, which use ACTION_PREFIX.
	 */
	public static final String KEY_PREFIX = "com.soltazo.anmsoun.PlaylistManager.";
	
	/**
	 * Request actions handled in onHandleIntent. CANCEL is also acted on earlier, in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Public broadcast actions that receivers register for; every one is sent with
	 * CATEGORY_DEFAULT.
	 */
	public static final String ACTION_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * Extras read from request intents; the resource ids default to 0 when absent.
	 */
	private static final String EXTRA_FILENAME = KEY_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MSECS = KEY_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = KEY_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = KEY_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = KEY_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACKTYPES_RES_ID = KEY_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = KEY_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Public extras put on outgoing broadcasts: the playlist id on LOADED, EXPANDED and ERROR, and
	 * the status name on NOT_LOADED and ERROR.
	 */
	public static final String EXTRA_PLAYLIST_ID = KEY_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = KEY_PREFIX + "extra.STATUS";
	
	/**
	 * Shared-preferences key under which writeStatus stores the enum name.
	 */
	private static final String STATUS = "STATUS";
	
	/**
	 * Preferences file that holds only the STATUS entry in this class.
	 */
	private static final String PREFS_NAME = "com.soltazo.anmsoun.Audioplayer_1587955950_d7e9b874df.PlaylistManager";
	
//================================================================================
// Broadcast Manager
//================================================================================

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

//================================================================================
// Constructor
//================================================================================

	public Audioplayer_1587955950_d7e9b874df_PlaylistManager()
	{
		// The name given to the superclass labels the worker thread.
		super("Audioplayer_1587955950_d7e9b874df_PlaylistManager");
	}

//================================================================================
// Service Operations
//================================================================================
	
	static Intent createLoadIntent(Context context, String filename)
	{
		// Explicit intent with action LOAD and no data URI, aimed at this service class.
		Intent intent = new Intent(Audioplayer_1587955950_d7e9b874df_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1587955950_d7e9b874df_PlaylistManager.class);
		intent.putExtra(Audioplayer_1587955950_d7e9b874df_PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so this load is accepted
		// however old the file is.
		intent.putExtra(Audioplayer_1587955950_d7e9b874df_PlaylistManager.EXTRA_MAX_AGE_MSECS, 0L);
		
		return intent;
	}

	/**
	 * Loads filename with a new PlaylistLoader and returns the playlist only when the load
	 * finished, was not cancelled and passed the age check. Every other outcome returns null after
	 * setting a status. A cancelled load sets no status here and leaves LOADING in place;
	 * onHandleIntent then reports it.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		// Kept in the field rather than a local, so cancel and onDestroy can reach the running
		// load.
		this.loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (this.loader != null)
		{
			try
			{
				// Taken before loading, so the time spent reading does not count toward the file's
				// age.
				long timeBeforeLoad = System.currentTimeMillis();
				this.loader.load(this, filename);
				
				if (!this.loader.isCancelled() && !this.loader.hasFailed())
				{
					// Age is the time since the file's timestamp. For example, a file written 10
					// hours ago gives 36000000, which is under the 86400000 default, so it counts
					// as fresh.
					long timeDelta = timeBeforeLoad - this.loader.timestamp;
					
					// A negative age (timestamp in the future) also counts as stale. A stale file
					// is never read, so the caller sends NOT_LOADED with status STALE.
					if (maxAgeMillisecs > 0 && (timeDelta < 0 || timeDelta > maxAgeMillisecs))
					{
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = this.loader.createPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						// AudioService is told before the LOADED broadcast goes out.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (this.loader.hasFailed())
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Lets the activity replace the shared current playlist; the next EXPAND or SAVE uses it.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		Audioplayer_1587955950_d7e9b874df_PlaylistManager.currentPlaylist = playlist;
	}

	public static String getActionPrefix()
	{
		return Audioplayer_1587955950_d7e9b874df_PlaylistManager.ACTION_PREFIX;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must be set before any intent is handled, because every broadcast helper uses it.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While saving, the loader is doing the file write, so it is not cancelled here.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning()))
		{
			// Sets the state field directly instead of calling a cancel method, as onStartCommand
			// also does.
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
		{
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// IntentService can deliver a null intent; in that case nothing happens and no status is
		// written.
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// The status stays LOADING from here until loadPlaylist or the checks below
				// replace it.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the max age defaults to 24 hours.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MSECS, DateUtils.DAY_IN_MILLIS);
				Playlist playlist;
				
				// A null or empty filename skips loading altogether and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename))
				{
					playlist = this.loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation is checked before the result, so a cancelled load is reported
					// as an error even if a playlist was read.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						// On a load, currentPlaylist changes only here, inside
						// broadcastPlaylistLoaded.
						this.broadcastPlaylistLoaded(filename, playlist);
					}
					else
					{
						// Reached when the load failed, the file was stale or the file was
						// missing; currentPlaylist keeps its old value.
						this.broadcastPlaylistNotLoaded(filename);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expands the playlist that is already current, not one named by the intent.
				final Playlist basePlaylist = Audioplayer_1587955950_d7e9b874df_PlaylistManager.currentPlaylist;
				
				if (basePlaylist != null)
				{
					String playlistId = basePlaylist.id;
					Playlist playlist = null;
					// Each id is passed to getStringArray as it is; an absent extra gives 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int tracktypesResId = intent.getIntExtra(EXTRA_TRACKTYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving. A null one does not, but savePlaylist
					// then rejects it and sends ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A cancel seen before work starts ends the request here, without creating an
					// expander.
					if (this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, basePlaylist.id);
						return;
					}
					else if (basePlaylist != null)
					{
						final Resources resources = this.getResources();
						
						if (resources != null)
						{
							// Replaces the field so cancel and onDestroy act on this expander. Id
							// and name come from the base playlist.
							this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
							
							if (this.expander != null)
							{
								final String[] filenames = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] tracktypes = resources.getStringArray(tracktypesResId);
								
								// The remaining metadata is copied over, so the expanded list
								// keeps the base playlist's details.
								this.expander.description = (basePlaylist.description);
								this.expander.author = (basePlaylist.author);
								this.expander.category = (basePlaylist.category);
								this.expander.artwork = (basePlaylist.artwork);
								
								// The arrays are passed in parallel: files, titles, descriptions,
								// track types.
								playlist = this.expander.expand(filenames, titles, descriptions, tracktypes).build();
							}
						}
					}
					
					// The expander may be cancelled from the main thread while build() runs, so
					// this is checked after it returns.
					if (this.expander != null && this.expander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);
						// The expanded playlist also reaches listeners through the broadcast, which
						// makes it current.
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null)
						{
							this.broadcastPlaylistExpanded(playlist);
						}
						if (saveAfterExpanding)
						{
							// This runs after the broadcast, so currentPlaylist already holds the
							// expanded playlist when it is saved.
							this.savePlaylist(playlist, filename);
						}
					}
					else
					{
						// Reached when no playlist was built, for example when getResources()
						// returned null.
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				}
				else
				{
					// There is no current playlist to expand, so the error carries neither a
					// filename nor an id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// SAVING is set before savePlaylist, which sets it again when its checks pass.
				this.setStatus(PlaylistStatus.SAVING);
				// Saves the playlist that is current when this request runs, since requests are
				// handled one after another.
				final Playlist playlist = Audioplayer_1587955950_d7e9b874df_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * A null or empty playlist or filename, or an IOException, ends in ERROR_SAVING plus an error
	 * broadcast. Only success returns early.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		// Any failed check falls through to the error lines at the end.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			this.setStatus(PlaylistStatus.SAVING);
			// The save reuses the loader field, so onDestroy and cancel act on this writer.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null)
			{
				return;
			}
			try
			{
				// SAVED and its broadcast follow only when save returns without throwing.
				this.loader.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}
	
	/**
	 * Reads the status through the given context, so activities can call this directly.
	 */
	static boolean isExpanding(final ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as both loading and saving, because an expand can end in a save.
	 */
	static boolean isLoading(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Keeps the volatile field, which the broadcasts read, and the stored copy, which the static
	 * checks read, in step.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status =  status;
		this.writeStatus(STATUS, status);
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been written.
	 */
	static PlaylistStatus readStatus(final ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null)
		{
			if (prefs.contains(STATUS))
			{
				// valueOf throws IllegalArgumentException if the stored text names no
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * The key is a parameter, though the only caller passes STATUS.
	 */
	private void writeStatus(final String key, final PlaylistStatus status)
	{
		final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit() writes synchronously, so readStatus called right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before the intent is queued for
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				// This flag is only ever set to true, so every later intent handled by this
				// instance reports as cancelled.
				this.cancelled = true;
				
				if (this.loader != null)
				{
					// onHandleIntent checks loader.isCancelled() and the cancelled flag after
					// loadPlaylist returns.
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null)
				{
					this.expander.cancel();
				}
			
				// stopSelf asks the service to stop; onDestroy then cancels any loader or expander
				// that is still pending or running.
				this.stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reports a successful save, with the filename that was written.
	 */
	private void broadcastPlaylistSaved(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist)
	{
		// Notify any activities that might care that the list has loaded.
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(ACTION_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before sending, so receivers calling getCurrentPlaylist see
			// the new list.
			Audioplayer_1587955950_d7e9b874df_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			// Only the id travels in the intent; the Playlist object stays in the static field.
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Carries no filename extra; receivers identify the result by the playlist id.
	 */
	private void broadcastPlaylistExpanded(final Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(ACTION_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, matching broadcastPlaylistLoaded.
			Audioplayer_1587955950_d7e9b874df_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(final String filename)
	{
		// Notify any activities that might care that the list has not loaded.
		Intent intent = new Intent();
		intent.setAction(ACTION_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries STALE, NOT_FOUND or ERROR_LOADING so receivers can tell why nothing loaded.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Shared by every failed or cancelled load, expand and save.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status tells receivers which phase failed. Filename and id are added only when known.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns null until a load or expand has succeeded or a setter has run.
	 */
	static Playlist getCurrentPlaylist()
	{
		return Audioplayer_1587955950_d7e9b874df_PlaylistManager.currentPlaylist;
	}
	
}
