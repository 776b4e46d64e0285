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
 * An {@link IntentService} subclass for loading, expanding and saving a playlist.
 */
public class Audioplayer_1587955160_e33786f2ba_PlaylistManager extends IntentService
{

	/**
	 * Every action, broadcast and preference name here starts with this prefix, but the extra keys
	 * use a shorter one, so the prefix cannot be used to match extras.
	 */
	public static String getActionPrefix()
	{return "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.";}
	/**
	 * The action for an intent to load a playlist.
	 */
	private static final String ACTION_LOAD = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.action.LOAD";
	/**
	 * The action for an intent to save a playlist.
	 */
	private static final String ACTION_SAVE = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.action.SAVE";
	/**
	 * The action for an intent to expand the current playlist.
	 */
	private static final String ACTION_EXPAND = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.action.EXPAND";
	/**
	 * The action for an intent to cancel loading or expanding.
	 */
	private static final String ACTION_CANCEL = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.action.CANCEL";
	/**
	 * The action for an intent broadcasted after successfully loading a playlist.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * The action for an intent broadcasted after loading a playlist fails.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * The action for an intent broadcasted after successfully saving a playlist.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * The action for an intent broadcasted after successfully expanding a playlist.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * The action for an intent broadcasted after loading, expanding or saving a playlist fails or is cancelled.
	 */
	public static final String BROADCAST_ERROR = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager.broadcast.ERROR";

	/**
	 * The extra key for the filename of a playlist to load or save.
	 */
	public static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	/**
	 * The extra key for the playlist status in broadcasts.
	 */
	public static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
	/**
	 * The extra key for the ID of the playlist.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * The extra key for the maximum age in milliseconds for a valid playlist file.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * The extra key specifying the string array resource id for the list of audio file names for a playlist.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * The extra key specifying the string array resource id for the list of titles for a playlist.
	 */
	private static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * The extra key specifying the string array resource id for the list of descriptions for a playlist.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * The extra key specifying the string array resource id for the list of track types for a playlist.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * The extra key specifying that a playlist is to be saved after expanding.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The name for the persistent store for the playlist status.
	 */
	private static final String PREF_NAME = "com.soltazo.anmsoun.Audioplayer_1587955160_e33786f2ba.PlaylistManager";
	/**
	 * The key name for the status.
	 */
	private static final String STATUS_PREF_NAME = "STATUS";

	/**
	 * The default maximum age in milliseconds for a valid playlist file.
	 */
	private static final long DEFAULT_PLAYLIST_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

	/**
	 * The current status of the playlist manager.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader used to load or save the playlist.
	 */
	private volatile PlaylistLoader loader;
	/**
	 * The playlist being expanded.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Indicates that loading or expanding needs to be cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * The object used to broadcast status change events.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * An in-memory copy of the current playlist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Creates an IntentService.
	 *
	 */
	public Audioplayer_1587955160_e33786f2ba_PlaylistManager()
	{
		// IntentService uses this name for its worker thread, which handles queued intents one at
		// a time.
		super("Audioplayer_1587955160_e33786f2ba_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the playlist from the given file, whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// A maximum age of 0 makes loadPlaylist accept the file whatever its timestamp.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587955160_e33786f2ba_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Runs on the worker thread. Each branch sets the stored status before broadcasting, because
	 * broadcastError reads the status field.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Set first so components checking isLoadingOrExpanding see LOADING while the file
				// is read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the age limit is one day.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_AGE_MILLISECS);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The loader may have been marked cancelled by onStartCommand or onDestroy
					// while load ran, so this is checked after loading, before any result is used.
					if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced only on success, and before broadcasting, so receivers
							// calling getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						else
						{//not found, stale, or failed to load
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, so receivers can tell a
							// missing file from a stale one.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				Playlist playlist = null;
				// Read once into a local, so a concurrent setCurrentPlaylist cannot change the
				// source playlist mid-expansion.
				Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					playlistId = oldPlaylist.id;
					// A missing extra gives id 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename disables saving here. With a null filename,
					// savePlaylist reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					}
					else
					{
						if (oldPlaylist != null)
						{
							Resources res = getResources();
							if (res != null)
							{
								// Kept in a field so a CANCEL handled in onStartCommand, or
								// onDestroy, can reach it.
								expander = new PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
								if (expander != null)
								{
									final String[] files = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId);
									final String[] descriptions = res.getStringArray(descriptionsResId);
									final String[] trackTypes = res.getStringArray(trackTypesResId);
									expander.artwork = oldPlaylist.artwork;
									expander.author = oldPlaylist.author;
									expander.description = oldPlaylist.description;
									expander.category = oldPlaylist.category;
									playlist = expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// A cancel takes precedence, even if expand returned a built playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Runs after the EXPANDED broadcast, so receivers see EXPANDED and then
						// SAVED or an error.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving always uses the in-memory playlist. With none loaded, savePlaylist
				// reports ERROR_SAVING.
				Playlist playlist = currentPlaylist != null ? currentPlaylist : null;
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				//cancelled is set in onStartCommand, so that it takes effect without waiting in the queue
			}
		}
	}

	/**
	 * Returns null when the file is missing, stale, failed or cancelled. Only the first three set
	 * a status here.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before loading, so age is measured from the time of the request.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				boolean ready = !loader.isCancelled() && !loader.hasFailed();
				if (ready)
				{
					long fileAge = now - loader.timestamp;
					// A limit of 0 or less accepts any age. Otherwise the timestamp must not be in
					// the future. Example: limit 86,400,000 and a file saved 25 h ago gives
					// fileAge 90,000,000, so STALE.
					if ((maxAgeMillisecs <= 0) || (fileAge >= 0L && fileAge <= maxAgeMillisecs))
					{
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is an IOException, so it must be caught before the general
				// case.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Needs a playlist and a non-empty filename. Always ends with a SAVED or ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a later CANCEL marks this loader. onDestroy leaves it
			// alone while status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Reads the persisted status, so callers see it from outside the service thread. Returns
	 * UNKNOWN if none was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			if (sharedPrefs.contains(STATUS_PREF_NAME))
				status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Field and preference are kept in step. Broadcasts read the field, and static callers read
	 * the preference.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS_PREF_NAME, status);
	}

	private void saveStatus(String key, PlaylistStatus playlistStatus)
	{
		final SharedPreferences sharedPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putString(key, playlistStatus.name());
				// commit writes synchronously, so the status is stored before the following
				// broadcast is sent.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Sends the current status. Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Static, so it outlives individual service instances for as long as the process lives.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus localStatus = getStatus(context);
		return localStatus == PlaylistStatus.LOADING || localStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus localStatus = getStatus(context);
		return localStatus == PlaylistStatus.SAVING || localStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a job already
	 * running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf leads to onDestroy, which also cancels a pending or running expander.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// All broadcasts go through this local manager, so only receivers in this process get
		// them.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// stop unfinished work, but let a save run to its end
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

}
