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
 * Serves LOAD, EXPAND and SAVE requests for the shared playlist one at a time on the IntentService
 * worker thread, while CANCEL is acted on at once in onStartCommand.
 */
public class Audioplayer_1587958238_feb86026c0_PlaylistManager
  extends IntentService
{
  /**
   * Volatile because the main thread reads these in onStartCommand and onDestroy while
   * onHandleIntent sets them on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader pl;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  /**
   * Static, so the playlist outlives this service instance and other components can read it
   * through getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager localBroadcastManager;

  public Audioplayer_1587958238_feb86026c0_PlaylistManager()
  {
    super("Audioplayer_1587958238_feb86026c0_PlaylistManager");
  }

  /**
   * Sends a maximum age of 0, which turns off the staleness check in loadPlaylist.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1587958238_feb86026c0_PlaylistManager.class);
    localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null when the file is missing, unreadable, stale, cancelled or failed. A cancelled open
   * leaves the status unchanged.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.pl = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = this.pl;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        long l1 = System.currentTimeMillis();
        this.pl.load(this, paramString);
        if ((!this.pl.isCancelled()) && (!this.pl.hasFailed()))
        {
          // a stored playlist older than the allowed age is not loaded
          long l2 = l1 - this.pl.timestamp;
          // A timestamp in the future gives a negative age, which counts as stale too. For
          // example, a maximum age of 86400000 and an age of 90000000 ms gives STALE.
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.pl.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told before onHandleIntent sends the PLAYLIST_LOADED broadcast.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else if (this.pl.hasFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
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
   * Reads the status that setStatus persisted, so callers outside the service can query it, and
   * gives UNKNOWN when none is stored. A stored name that is not a PlaylistStatus constant makes
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager", Context.MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  public static String getActionPrefix()
  {
    return "com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist or a null or empty filename skips writing and ends in ERROR_SAVING with an
   * error broadcast, the same as an IOException.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.pl = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.pl == null)
        return;
      try
      {
        this.pl.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  /**
   * The status is persisted as well as held in memory, so the static is... queries see it from
   * other components.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", paramString);
    this.localBroadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so the stored status is current before the next step or
        // broadcast runs.
        localEditor.commit();
      }
    }
  }

  /**
   * Carries the status at the moment of failure so receivers can tell which step failed. Filename
   * and id extras are added only when they are non-null.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.localBroadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.EXPANDING;
    PlaylistStatus localPlaylistStatus1 = readStatus(paramContextWrapper);
    boolean bool = false;
    if (localPlaylistStatus == localPlaylistStatus1)
      bool = true;
    return bool;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader that is busy saving is not cancelled here, so a write in progress can finish. The
    // expander is cancelled whatever the status.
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
      String str = paramIntent.getAction();
      if ("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.LOAD".equals(str))
      {
        setStatus(PlaylistStatus.LOADING);
        String str1 = paramIntent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
        // Defaults to one day when the extra is absent. createLoadIntent always sends 0.
        long l = paramIntent.getLongExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        if ((str1 == null) || ("".equals(str1)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str1, null);
          return;
        }
        Playlist localPlaylist = loadPlaylist(str1, l);
        // Checked after loading, so a CANCEL that arrived during the load reports
        // CANCELLED_LOADING instead of delivering the playlist.
        if ((this.cancelled) || ((this.pl != null) && (this.pl.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str1, null);
          return;
        }
        if (localPlaylist != null)
        {
          if (localPlaylist != null)
          {
            Intent localIntent2 = new Intent();
            localIntent2.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntent2.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is replaced before the broadcast, so receivers calling
            // getCurrentPlaylist see the new playlist.
            currentPlaylist = localPlaylist;
            localIntent2.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", str1);
            localIntent2.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
            this.localBroadcastManager.sendBroadcast(localIntent2);
          }
          return;
        }
        Intent localIntent1 = new Intent();
        localIntent1.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent1.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers whether the file was missing, stale or unreadable.
        localIntent1.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS", this.status.name());
        localIntent1.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", str1);
        this.localBroadcastManager.sendBroadcast(localIntent1);
        return;
      }
      if ("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.EXPAND".equals(str))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works on the playlist left by an earlier LOAD or setCurrentPlaylist. If there
        // is none, the result is ERROR_EXPANDING.
        Playlist localPlaylist1 = currentPlaylist;
        if (localPlaylist1 == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        // The id is kept here for the error broadcasts below.
        String str3 = localPlaylist1.id;
        // All four resource ids must be present. An absent id reads as 0, which getStringArray
        // rejects with Resources.NotFoundException.
        int i = paramIntent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID", 0);
        int j = paramIntent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID", 0);
        int k = paramIntent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int m = paramIntent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String str4 = paramIntent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
        int n = 0;
        // Saving after expansion needs the flag. A null filename passes this test and then ends as
        // ERROR_SAVING in savePlaylist.
        if ((!"".equals(str4)) && (paramIntent.getBooleanExtra("com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
          n = 1;
        Playlist localPlaylist2 = null;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localPlaylist1.id);
          return;
        }
        else if (localPlaylist1 != null)
        {
          Resources localResources = getResources();
          if (localResources != null)
          {
            this.expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.name);
            if (this.expander != null)
            {
              String[] arrayOfString1 = localResources.getStringArray(i);
              String[] arrayOfString2 = localResources.getStringArray(j);
              String[] arrayOfString3 = localResources.getStringArray(k);
              String[] arrayOfString4 = localResources.getStringArray(m);
              Playlist.PlaylistExpander localExpander = this.expander;
              localExpander.description = localPlaylist1.description;
              localExpander.artwork = localPlaylist1.artwork;
              localExpander.author = localPlaylist1.author;
              localExpander.category = localPlaylist1.category;
              localPlaylist2 = localExpander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
            }
          }
        }
        // The expander can be cancelled from the main thread while build runs. A cancel at that
        // point wins over a built playlist.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, str3);
          return;
        }
        if (localPlaylist2 != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(localPlaylist2);
          if (localPlaylist2 != null)
          {
            Intent localIntent = new Intent();
            localIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the current one before the broadcast and before any
            // save.
            currentPlaylist = localPlaylist2;
            localIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
            this.localBroadcastManager.sendBroadcast(localIntent);
          }
          if (n != 0)
          {
            savePlaylist(localPlaylist2, str4);
            return;
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, str3);
        }
        return;
      }
      if ("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.SAVE".equals(str))
      {
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME"));
        return;
      }
      "com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.CANCEL".equals(str);
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Runs on the main thread as soon as CANCEL is delivered, so it can stop work that
    // onHandleIntent is still busy with. Queued behind that work, it would arrive too late.
    if ((paramIntent != null) && ("com.soltazo.anmsoun.Audioplayer_1587958238_feb86026c0.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      // Volatile, so the worker thread sees the flag at its next check.
      this.cancelled = true;
      if (this.pl != null)
        this.pl.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
