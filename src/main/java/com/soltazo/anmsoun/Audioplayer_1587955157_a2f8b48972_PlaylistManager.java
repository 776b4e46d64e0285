/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A load reads a playlist file, refuses it when
 * it is older than the allowed age, and publishes it; an expand builds a new playlist from the
 * current one plus four string-array resources; a save writes a playlist to a file. The last
 * loaded or expanded playlist sits in a static field that expand and save read. Progress is kept
 * both in a field and in shared preferences, so other components can query it, and cancel requests
 * reach the running loader or expander without waiting in the queue.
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

public class Audioplayer_1587955157_a2f8b48972_PlaylistManager extends IntentService
{
	public static String getActionPrefix()
	{
		return "com.soltazo.anmsoun.Audioplayer_1587955157_a2f8b48972.PlaylistManager.";
	}
	
	/**
	 * Action and broadcast names are built from this prefix; the extras use their own fixed
	 * prefix.
	 */
	private static final String ACTION_PREFIX = getActionPrefix();
	
	/**
	 * Shared by every caller in the process: set after a successful load or expand, and read by
	 * expand and save as their input.
	 */
	private static Playlist currentPlaylist = null;
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	public static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String WHICH_PREFS = "com.soltazo.anmsoun.Audioplayer_1587955157_a2f8b48972.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Used only when a load intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
	
	/**
	 * Mirrors the value last written to shared preferences, so error broadcasts can include it
	 * without reading preferences back.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Nothing in this class sets it back to false, so once a cancel arrives, each later load or
	 * expand handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1587955157_a2f8b48972_PlaylistManager()
	{
		super("Audioplayer_1587955157_a2f8b48972_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		final Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1587955157_a2f8b48972_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}
	
	static boolean isExpanding(final ContextWrapper cw)
	{
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper cw)
	{
		final PlaylistStatus ps = readStatus(cw);
		return ((ps == PlaylistStatus.LOADING) || (ps == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper cw)
	{
		final PlaylistStatus ps = readStatus(cw);
		return ((ps == PlaylistStatus.SAVING) || (ps == PlaylistStatus.EXPANDING));
	}	
	
	/**
	 * Returns UNKNOWN until some status has been written. The stored string must match a
	 * PlaylistStatus constant name, because valueOf rejects anything else.
	 */
	static PlaylistStatus readStatus(final ContextWrapper cw)
	{
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = cw.getSharedPreferences(WHICH_PREFS, Context.MODE_PRIVATE);
		if (null != prefs)
		{
			if (prefs.contains(PREF_STATUS))
			{
				ps = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return ps;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist p)
	{
		currentPlaylist = p;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		if ((null != intent) && (ACTION_CANCEL.equals(intent.getAction())))
		{
			cancelled = true;
			
			if (null != loader)
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (null != expander)
			{
				expander.cancel();
			}
			
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// Stop any loading or expanding still in progress.
		if (PlaylistStatus.SAVING != status)
		{
			if ((null != loader) && (loader.isPending() || loader.isRunning()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (null != expander)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	private void sendPlaylistSaved(final String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void sendError(final String filename, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell the cause of the error apart by this status name, for example NOT_FOUND
		// versus ERROR_LOADING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playlistId)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Returns null when the load is cancelled, failed, stale, not found or hit an I/O error. For a
	 * cancel reported by the loader, the status is not changed here.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist p = null;
		loader = new Playlist.PlaylistLoader();
		if (null != loader)
		{
			try
			{
				// The time is taken before loading, so the age is measured from when the load
				// began.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed())
				{
					// Cancelled or failed: nothing is returned.
					if (loader.hasFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else
				{
					final long age = now - loader.timestamp;
					
					// Example: with the default one-day limit of 86,400,000 ms, a file stamped
					// 90,000,000 ms ago is STALE. A timestamp later than now gives a negative age
					// and is also STALE, and a limit of 0 or less accepts every age.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						p = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the new playlist before onHandleIntent
						// broadcasts it.
						AudioService.onPlaylistLoaded(p);
					}
				}
			}
			catch (final FileNotFoundException fnfe)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}
	
	private void savePlaylist(final Playlist p, final String filename)
	{
		// A null playlist, such as a save with no current playlist, or a null or empty filename
		// falls through to ERROR_SAVING and an error broadcast.
		if ((null != p) && (null != filename) && (!(("").equals(filename))))
		{
			setStatus(PlaylistStatus.SAVING);
			// The loader field is reused for saving, which is why onDestroy skips it while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(p);
			
			if (null != loader)
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
					return;
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}
	
	private void setStatus(final PlaylistStatus ps)
	{
		status = ps;
		putStatus(PREF_STATUS, ps);
	}
	
	private void putStatus(final String key, final PlaylistStatus value)
	{
		final SharedPreferences prefs = getSharedPreferences(WHICH_PREFS, Context.MODE_PRIVATE);
		if (null != prefs)
		{
			final SharedPreferences.Editor ed = prefs.edit();
			if (null != ed)
			{
				ed.putString(key, value.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// status as soon as setStatus returns.
				ed.commit();
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (null != intent)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				Playlist p = null;
				
				if ((null == filename) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				}
				else
				{
					p = loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation is checked before the result, so a playlist that did load is
					// still discarded and reported as CANCELLED_LOADING if a cancel arrived
					// meanwhile.
					if (cancelled || ((null != loader) && loader.isCancelled()) || ((null != expander) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);
					}
					else if (null != p)
					{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = p;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
					else
					{
						// Reached for a stale, missing or failed file; EXTRA_STATUS tells which.
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist source = currentPlaylist;
				
				if (null == source)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
				else
				{
					final String playlistId = source.id;
					final int fileIDsResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titleIDsResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionIDsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypeIDsResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);				
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A missing filename still reads the flag,
					// and savePlaylist then reports ERROR_SAVING for it.
					boolean toBeSaved = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist p;
					
					// A cancel that arrived before expansion started ends the request here,
					// without building anything.
					if (cancelled)
					{
						p = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, source.id);
						return;
					}
					else if (null == source)
					{
						p = null;
					}
					else
					{
						final Resources res = getResources();
						if (null == res)
						{
							p = null;
						}
						else
						{
							expander = new Playlist.PlaylistExpander(source.id, source.name);
							
							if (null == expander)
							{
								p = null;
							}
							else
							{
								final String[] fileIDs = res.getStringArray(fileIDsResID);
								final String[] trackTitleIDs = res.getStringArray(titleIDsResID);
								final String[] descriptionIDs = res.getStringArray(descriptionIDsResID);
								final String[] trackTypeIDs = res.getStringArray(trackTypeIDsResID);
								
								// Copied from source before expand() is called.
								expander.description = source.description;
								expander.author = source.author;
								expander.artwork = source.artwork;
								expander.category = source.category;
								
								// The four arrays come from the resource IDs in the intent; expand
								// and build produce the new playlist, or null.
								p = expander.expand(fileIDs, trackTitleIDs, descriptionIDs, trackTypeIDs).build();
							}
						}
					}
					
					// A cancel reported by the expander wins even when a playlist was built, so
					// nothing is published then.
					if ((null != expander) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistId);
					}
					else if (null != p)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(p);
						
						if (null != p)
						{
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the source as current, so a following
							// save or expand works on it.
							currentPlaylist = p;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						
						if (toBeSaved)
						{
							// Saving runs after the expanded broadcast and moves the status on to
							// SAVING, then SAVED or ERROR_SAVING, with its own broadcast.
							savePlaylist(p, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, playlistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again when its inputs are valid; when they are not, the
				// status ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);				
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}
}
