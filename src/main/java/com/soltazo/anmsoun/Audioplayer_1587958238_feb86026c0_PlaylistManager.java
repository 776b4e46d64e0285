/*
 * Runs playlist jobs as an IntentService, which handles LOAD, EXPAND and SAVE intents one at a
 * time on its worker thread. CANCEL is acted on in onStartCommand on the main thread, so it takes
 * effect while a job is still running. Each job moves a PlaylistStatus through setStatus, which
 * also writes it to private shared preferences so the static status queries can read it from other
 * components. Outcomes go out as local broadcasts: loaded, not loaded, expanded, saved, or error,
 * with the status name attached. The static currentPlaylist links the jobs: LOAD and EXPAND
 * replace it on success, EXPAND and SAVE read it, so EXPAND needs an earlier load or a
 * setCurrentPlaylist call.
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

public class Audioplayer_1587958238_feb86026c0_PlaylistManager
  extends IntentService
{
  /**
   * Expander of the running EXPAND job. It is volatile because onStartCommand and onDestroy cancel
   * it from the main thread while the worker thread uses it.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Loader or saver of the current job, replaced by each load and each save. It is cancelled from
   * the main thread in the same way as the expander.
   */
  private volatile Playlist.PlaylistLoader pl;
  /**
   * Last status set by this instance; broadcasts report its name in the status extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL intent and never cleared, so any later LOAD or EXPAND handled by this
   * instance ends as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Static, so it outlives a single service instance and is shared with setCurrentPlaylist and
   * getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Assigned in onCreate; every broadcast goes through it, so results stay inside the app process.
   */
  private LocalBroadcastManager localBroadcastManager;

  public Audioplayer_1587958238_feb86026c0_PlaylistManager()
  {
    super("Audioplayer_1587958238_feb86026c0_PlaylistManager");
  }

  /**
   * Sends a max age of 0, which turns off the staleness check in loadPlaylist, so a stored
   * playlist loads whatever its timestamp.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.LOAD", null, context, Audioplayer_1587958238_feb86026c0_PlaylistManager.class);
    intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the file is missing, unreadable, stale, cancelled or failed. A cancelled open
   * leaves the status unchanged.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    // The loader is kept in the field so a CANCEL or onDestroy can mark it cancelled while load
    // runs.
    this.pl = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = this.pl;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        long now = System.currentTimeMillis();
        this.pl.load(this, filename);
        if ((!this.pl.isCancelled()) && (!this.pl.hasFailed()))
        {
          // a stored playlist older than the allowed age is not loaded
          long age = now - this.pl.timestamp;
          // With maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age is 90000000, so
          // the playlist is STALE. A timestamp in the future gives a negative age and is stale
          // too, and a maxAgeMillis of 0 or less skips the check entirely.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.pl.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told of the new playlist before onHandleIntent broadcasts
          // PLAYLIST_LOADED.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else if (this.pl.hasFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers can tell
        // the two cases apart by the status extra.
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }

  /**
   * Reads the persisted value, which reflects whichever instance last wrote it, and gives UNKNOWN
   * when nothing is stored. A stored name that is not a PlaylistStatus constant makes valueOf
   * throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = contextWrapper.getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager", Context.MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  /**
   * Every action and broadcast name used here begins with this prefix, for example prefix plus
   * action.LOAD or broadcast.ERROR.
   */
  public static String getActionPrefix()
  {
    return "com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.";
  }

  /**
   * Lets another component supply the playlist that EXPAND and SAVE work on without running a
   * LOAD.
   */
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist, a null or empty filename, or an IOException each end as ERROR_SAVING with an
   * error broadcast. Success sets SAVED and broadcasts PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replacing pl means a CANCEL can mark this saver cancelled, but onDestroy leaves it alone
      // while the status is SAVING.
      this.pl = new Playlist.PlaylistLoader(playlist);
      if (this.pl == null)
        return;
      try
      {
        this.pl.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    // Reached only when a precondition fails or save throws, because the success path returns
    // early.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * The status is persisted as well as held in memory, so readStatus and the static status
   * queries see it from other components.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
    this.localBroadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(key, value.name());
        // commit writes synchronously, so the status is stored before any broadcast that follows
        // setStatus.
        localEditor.commit();
      }
    }
  }

  /**
   * Carries the current status name so receivers learn which stage failed or was cancelled.
   * Filename and playlist id are added only when they are not null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.localBroadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    boolean expanding = false;
    if (status == PlaylistStatus.EXPANDING)
      expanding = true;
    return expanding;
  }

  /**
   * EXPANDING counts as busy in this check and in isSavingOrExpanding.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Created before any intent reaches onHandleIntent, because every broadcast path uses it.
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A pending or running loader is marked cancelled only when the status is not SAVING, so a
    // save in progress runs on. An expander is cancelled whatever the status.
    if ((this.status != PlaylistStatus.SAVING) && (this.pl != null) && ((this.pl.isRunning()) || (this.pl.isPending())))
      this.pl.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String action = paramIntent.getAction();
      if ("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is persisted before the filename is checked, so status queries report the job as
        // busy at once.
        setStatus(PlaylistStatus.LOADING);
        String filename = paramIntent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
        // Defaults to one day when the extra is absent. createLoadIntent always sends 0.
        long maxAgeMillis = paramIntent.getLongExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist localPlaylist = loadPlaylist(filename, maxAgeMillis);
        // Checked after loading, so a cancel reports CANCELLED_LOADING even if loadPlaylist
        // returned a playlist. A cancelled expander left by an earlier EXPAND also makes this load
        // report cancelled.
        if ((this.cancelled) || ((this.pl != null) && (this.pl.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (localPlaylist != null)
        {
          if (localPlaylist != null)
          {
            Intent localIntent2 = new Intent();
            localIntent2.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntent2.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is replaced before the broadcast, so a receiver calling
            // getCurrentPlaylist sees the new playlist.
            currentPlaylist = localPlaylist;
            localIntent2.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
            localIntent2.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
            this.localBroadcastManager.sendBroadcast(localIntent2);
          }
          return;
        }
        // Reached for outcomes such as STALE, NOT_FOUND or ERROR_LOADING; the status extra tells
        // which one.
        Intent localIntent1 = new Intent();
        localIntent1.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent1.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent1.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS", this.status.name());
        localIntent1.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(localIntent1);
        return;
      }
      if ("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // The playlist comes from the last successful LOAD, EXPAND or setCurrentPlaylist; with
        // none, the job fails at once.
        Playlist playlist = currentPlaylist;
        if (playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = playlist.id;
        // Each id defaults to 0 when its extra is absent; the four ids name string-array resources
        // that are read below and passed to expand in this order.
        int filesResId = paramIntent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = paramIntent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = paramIntent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = paramIntent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = paramIntent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
        boolean saveAfterExpanding = false;
        // Saving needs both the flag and a non-empty filename. A null filename passes this test
        // and is then rejected by savePlaylist with ERROR_SAVING.
        if ((!"".equals(filename)) && (paramIntent.getBooleanExtra("com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
          saveAfterExpanding = true;
        Playlist expandedPlaylist = null;
        // A CANCEL received earlier stops the job before any resources are read.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        }
        else if (playlist != null)
        {
          Resources localResources = getResources();
          if (localResources != null)
          {
            // Kept in the field so a CANCEL arriving during expand can cancel it.
            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (this.expander != null)
            {
              String[] files = localResources.getStringArray(filesResId);
              String[] titles = localResources.getStringArray(titlesResId);
              String[] descriptions = localResources.getStringArray(descriptionsResId);
              String[] trackTypes = localResources.getStringArray(trackTypesResId);
              Playlist.PlaylistExpander localExpander = this.expander;
              // Metadata is copied from the source playlist, while id and name go through the
              // constructor.
              localExpander.description = playlist.description;
              localExpander.artwork = playlist.artwork;
              localExpander.author = playlist.author;
              localExpander.category = playlist.category;
              expandedPlaylist = localExpander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // Checked after expand returns, so a cancel during expansion discards the result instead
        // of publishing it.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (expandedPlaylist != null)
        {
          // EXPANDED is set, AudioService is notified and currentPlaylist is replaced before any
          // save. A later save failure therefore changes the status to ERROR_SAVING while the
          // expanded playlist stays current.
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist != null)
          {
            Intent localIntent = new Intent();
            localIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            this.localBroadcastManager.sendBroadcast(localIntent);
          }
          if (saveAfterExpanding)
          {
            savePlaylist(expandedPlaylist, filename);
            return;
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
        return;
      }
      if ("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.SAVE".equals(action))
      {
        // Writes whatever currentPlaylist holds; with none set, the job ends as ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME"));
        return;
      }
      // CANCEL has already been acted on in onStartCommand.
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    // A CANCEL sets the flag, marks the running loader and expander as cancelled, and asks the
    // service to stop. This cannot wait for onHandleIntent, which would only reach it after the
    // current job ends.
    if ((paramIntent != null) && ("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.pl != null)
        this.pl.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The CANCEL intent is still passed to super and queued, and onHandleIntent matches none of
    // its actions for it.
    return super.onStartCommand(paramIntent, flags, startId);
  }
}
