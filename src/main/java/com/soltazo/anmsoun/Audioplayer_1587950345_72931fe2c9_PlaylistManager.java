/*
 * Runs as an IntentService that loads, expands and saves a playlist, handling one queued intent at
 * a time on its worker thread. LOAD reads a file through Playlist.PlaylistLoader and rejects it
 * when it is older than a maximum age. EXPAND rebuilds the static current playlist from four
 * string-array resources through Playlist.PlaylistExpander, and SAVE writes the current playlist
 * back to a file. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so other components can poll it through the static helpers. Results go out as
 * local broadcasts whose STATUS extra is read from the field, and a CANCEL intent is acted on in
 * onStartCommand on the main thread.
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

public class Audioplayer_1587950345_72931fe2c9_PlaylistManager extends IntentService {
   /**
    * Last status set through setStatus; volatile because onDestroy and onStartCommand run on the
    * main thread while intents are handled on the worker thread.
    */
   private volatile PlaylistStatus status;
   /**
    * Set only to true, by a CANCEL intent in onStartCommand; LOAD and EXPAND check it to report
    * CANCELLED_LOADING or CANCELLED_EXPANDING.
    */
   private volatile boolean cancelled;
   /**
    * Loader of the current LOAD or SAVE; onStartCommand and onDestroy cancel it by writing its
    * state directly rather than through a method.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   private LocalBroadcastManager broadcastManager;
   /**
    * Static, so it outlives each service instance and is read by getPlaylist; LOAD and EXPAND
    * replace it only on success, and SAVE and EXPAND take it as their input.
    */
   private static Playlist currentPlaylist;

   public Audioplayer_1587950345_72931fe2c9_PlaylistManager() {
      super("Audioplayer_1587950345_72931fe2c9_PlaylistManager");
      this.status = PlaylistStatus.UNKNOWN;
   }

   /**
    * A maximum age of 0 makes loadPlaylist accept a playlist of any age, unlike an intent with no
    * age extra, which gets one day.
    */
   static Intent createLoadIntent(Context context, String filename) {
      Intent intent = new Intent("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.action.LOAD", null, context, Audioplayer_1587950345_72931fe2c9_PlaylistManager.class);
      intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   /**
    * Returns null on cancel, failure, staleness or exception. Cancel leaves the caller's
    * LOADING status; the other cases set STALE, NOT_FOUND or ERROR_LOADING.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillis) {
      Playlist playlist = null;
      this.loader = new Playlist.PlaylistLoader();
      if(this.loader == null) {
         return playlist;
      } else {
         try {
            // Captured before load runs, so the time spent reading the file does not count toward
            // the playlist's age.
            long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            // On a cancel no status is set here; onHandleIntent then sees the cancelled loader and
            // records CANCELLED_LOADING.
            if(this.loader.isCancelled() || this.loader.hasFailed()) {
               if(this.loader.hasFailed()) {
                  this.setStatus(PlaylistStatus.ERROR_LOADING);
               }
               return playlist;
            }

            long age = now - this.loader.timestamp;
            // a non-positive maximum age accepts playlists of any age
            if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
               this.setStatus(PlaylistStatus.STALE);
               return playlist;
            }

            // FRESH is set and AudioService is told before onHandleIntent assigns currentPlaylist
            // and broadcasts.
            playlist = this.loader.createPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
         } catch (FileNotFoundException notFound) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException ioException) {
            ioException.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }

         return playlist;
      }
   }

   /**
    * Reads the persisted status rather than the field, so any component with a ContextWrapper can
    * poll it without a reference to the running service.
    */
   static PlaylistStatus getStatus(ContextWrapper wrapper) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      // This file name must match the one in saveStatus.
      SharedPreferences preferences = wrapper.getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager", Context.MODE_PRIVATE);
      // Stays UNKNOWN when nothing has been stored yet; a stored name that is not a PlaylistStatus
      // constant would make valueOf throw IllegalArgumentException.
      if(preferences != null && preferences.contains("STATUS")) {
         status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return status;
   }

   /**
    * Common prefix of the action strings this service handles and broadcasts.
    */
   public static String getActionPrefix() {
      return "com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.";
   }

   /**
    * Replaces the static playlist that a following SAVE or EXPAND takes as input.
    */
   static void setPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
   }

   private void savePlaylist(Playlist playlist, String filename) {
      // A null playlist, or a null or empty filename, skips the write and falls through to
      // ERROR_SAVING and an error broadcast, as does an IOException from save; only a completed
      // save reaches SAVED and PLAYLIST_SAVED.
      if(playlist != null && filename != null && !"".equals(filename)) {
         this.setStatus(PlaylistStatus.SAVING);
         // Replaces the loader field; onDestroy leaves it running while status is SAVING, but a
         // CANCEL intent still marks it cancelled.
         this.loader = new Playlist.PlaylistLoader(playlist);
         if(this.loader == null) {
            return;
         }

         try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filename);
            return;
         } catch (IOException ioException) {
            ioException.printStackTrace();
         }
      }

      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
   }

   /**
    * Persisting every change keeps getStatus in step with the field before any broadcast that
    * follows.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      this.saveStatus("STATUS", status);
   }

   private void broadcastSaved(String filename) {
      Intent intent = new Intent();
      intent.setAction("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
      this.broadcastManager.sendBroadcast(intent);
   }

   private void saveStatus(String key, PlaylistStatus status) {
      SharedPreferences preferences = this.getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager", Context.MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously on the calling thread, so the stored value is in place
            // when setStatus returns.
            editor.commit();
         }
      }

   }

   /**
    * Either extra is left out when its argument is null; STATUS is whatever status was last set,
    * so callers set the error status first.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS", this.status.name());
      if(filename != null) {
         intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
      }

      if(playlistId != null) {
         intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      this.broadcastManager.sendBroadcast(intent);
   }

   static Playlist getPlaylist() {
      return currentPlaylist;
   }

   static boolean isExpanding(ContextWrapper wrapper) {
      return getStatus(wrapper) == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING counts as loading here.
    */
   static boolean isLoading(ContextWrapper wrapper) {
      PlaylistStatus status = getStatus(wrapper);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING also counts as saving, so during an expansion both isLoading and isSaving are true.
    */
   static boolean isSaving(ContextWrapper wrapper) {
      PlaylistStatus status = getStatus(wrapper);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Created here because every broadcast helper uses it and onHandleIntent runs only after
      // onCreate.
      this.broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A loader still running while status is SAVING is left alone, so a save in progress is not
      // cancelled when the service is destroyed; a load is marked cancelled.
      if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if(this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         String action = intent.getAction();
         if("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is recorded before the filename is checked, so a missing filename moves from
            // LOADING to ERROR_LOADING.
            this.setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
            // An intent without this extra gets one day.
            long maxAgeMillis = intent.getLongExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            if(filename != null && !"".equals(filename)) {
               Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
               // Any of three cancel signals wins over the load result, even when a playlist was
               // loaded: the CANCEL flag, a cancelled loader, or a cancelled expander.
               if(this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(filename, null);
                  return;
               }

               Intent broadcast;
               if(playlist != null) {
                  if(playlist != null) {
                     broadcast = new Intent();
                     broadcast.setAction("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     // Assigned before the broadcast is sent, so receivers calling getPlaylist get
                     // the new playlist.
                     currentPlaylist = playlist;
                     broadcast.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
                     broadcast.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                     this.broadcastManager.sendBroadcast(broadcast);
                  }

                  return;
               }

               // Reached when loading returned null without a cancel. STATUS is then NOT_FOUND,
               // STALE or ERROR_LOADING.
               broadcast = new Intent();
               broadcast.setAction("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
               broadcast.addCategory(Intent.CATEGORY_DEFAULT);
               broadcast.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS", this.status.name());
               broadcast.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
               this.broadcastManager.sendBroadcast(broadcast);
               return;
            }

            // Reached for a null or empty filename; the error broadcast carries the filename only
            // if it is not null.
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            this.broadcastError(filename, null);
         } else if("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            Playlist original = currentPlaylist;
            if(original != null) {
               String playlistId = original.id;
               // A missing resource extra gives id 0, which is not a valid resource id, so
               // getStringArray would throw Resources.NotFoundException, which is not caught here.
               int filesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String filename = intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
               // Only an empty filename turns saving off here; a null filename with the flag set
               // still calls savePlaylist, which then records ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
               Playlist expanded;
               // A CANCEL already received stops the expansion before any resources are read.
               if(this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, original.id);
                  expanded = null;
                  return;
               } else {
                  expand: {
                     if(original != null) {
                        Resources resources = this.getResources();
                        if(resources != null) {
                           this.expander = new Playlist.PlaylistExpander(original.id, original.name);
                           if(this.expander != null) {
                              String[] files = resources.getStringArray(filesResId);
                              String[] titles = resources.getStringArray(titlesResId);
                              String[] descriptions = resources.getStringArray(descriptionsResId);
                              String[] trackTypes = resources.getStringArray(trackTypesResId);
                              Playlist.PlaylistExpander builder = this.expander;
                              builder.description = original.description;
                              builder.author = original.author;
                              builder.category = original.category;
                              builder.artwork = original.artwork;
                              // The new playlist keeps the original's id, name, description,
                              // author, category and artwork, with its tracks built from the four
                              // arrays.
                              expanded = builder.expand(files, titles, descriptions, trackTypes).build();
                              break expand;
                           }
                        }
                     }

                     expanded = null;
                  }
               }

               // Checked after building, so a CANCEL that arrived during expansion discards the
               // result and leaves currentPlaylist unchanged.
               if(this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
                  return;
               }

               if(expanded != null) {
                  this.setStatus(PlaylistStatus.EXPANDED);
                  // Runs before currentPlaylist is replaced.
                  AudioService.onPlaylistExpanded(expanded);
                  if(expanded != null) {
                     Intent broadcast = new Intent();
                     broadcast.setAction("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     currentPlaylist = expanded;
                     broadcast.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                     this.broadcastManager.sendBroadcast(broadcast);
                  }

                  // Saving runs after the broadcast, so status moves from EXPANDED through SAVING
                  // to SAVED or ERROR_SAVING after PLAYLIST_EXPANDED has been sent.
                  if(saveAfterExpanding) {
                     this.savePlaylist(expanded, filename);
                  }
               } else {
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, playlistId);
                  return;
               }
            } else {
               // With no current playlist there is nothing to expand, so the error broadcast
               // carries neither a filename nor an id.
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } else if("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.action.SAVE".equals(action)) {
            // savePlaylist sets SAVING again and reports ERROR_SAVING when currentPlaylist is null
            // or the filename is missing.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(currentPlaylist, intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME"));
         } else if("com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.action.CANCEL".equals(action)) {
            // cancelling is handled in onStartCommand
            ;
         }
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // Handled here on the main thread, so a CANCEL takes effect while the worker thread is still
      // inside a LOAD or EXPAND, instead of waiting its turn in the queue.
      if(intent != null && "com.soltazo.anmsoun.Audioplayer_1587950345_72931fe2c9.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
         this.cancelled = true;
         if(this.loader != null) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }

         if(this.expander != null) {
            this.expander.cancel();
         }

         this.stopSelf();
      }

      // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with it
      // when its turn comes.
      return super.onStartCommand(intent, flags, startId);
   }
}
