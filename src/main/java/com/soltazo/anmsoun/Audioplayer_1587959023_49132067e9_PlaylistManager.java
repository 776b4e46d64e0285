/*
 * Background service that reads, expands and writes an in-memory playlist, and reports each
 * outcome both as a local broadcast and as a PlaylistStatus stored in shared preferences. LOAD
 * reads a saved file through Playlist.PlaylistLoader and checks its age; on success it replaces
 * the static currentPlaylist and notifies AudioService. EXPAND builds a new playlist from the
 * current one and four string-array resources with Playlist.PlaylistExpander, and may then save
 * it. SAVE writes the current playlist. Every path calls setStatus before it broadcasts, because
 * broadcastError copies the status field, while CANCEL flags the running loader or expander and
 * stops the service.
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

/**
 * Intents are handled one at a time on the IntentService worker thread, so LOAD, EXPAND and SAVE
 * never overlap within an instance. CANCEL is acted on in onStartCommand on the main thread
 * instead. Each status is also stored in shared preferences, so isLoading, isSaving and
 * isExpanding can be asked from any component, even while no instance is running.
 */
public class Audioplayer_1587959023_49132067e9_PlaylistManager extends IntentService
{
    // The action prefix to use in conjunction with the other action definitions.
    private static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587959023_49132067e9.PlaylistManager.";

    // The action definition for a broadcast intent in case the service was successful in loading
    // the playlist.
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX.concat( "broadcast.PLAYLIST_LOADED" );

    // The action definition for a broadcast intent in case the service was successful in saving the
    // playlist.
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX.concat( "broadcast.PLAYLIST_SAVED" );

    // The action definition for a broadcast intent in case the service was successful in expanding
    // the playlist.
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX.concat( "broadcast.PLAYLIST_EXPANDED" );

    // The action definition for a broadcast intent in case the service was not successful in
    // loading the playlist.
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX.concat( "broadcast.PLAYLIST_NOT_LOADED" );

    // The action definition for a broadcast intent in case the service threw an error.
    private static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX.concat( "broadcast.ERROR" );

    // The action definition for performing a loading operation. If loading is successful an
    // ACTION_BROADCAST_PLAYLIST_LOADED intent will be sent.
    static final String ACTION_LOAD = ACTION_PREFIX.concat( "action.LOAD" );

    // The action definition for performing a saving operation. If saving is successful an
    // ACTION_BROADCAST_PLAYLIST_SAVED intent will be sent.
    static final String ACTION_SAVE = ACTION_PREFIX.concat( "action.SAVE" );

    // The action definition for performing an expansion operation. If expanding is successful an
    // ACTION_BROADCAST_PLAYLIST_EXPANDED intent will be sent.
    static final String ACTION_EXPAND = ACTION_PREFIX.concat( "action.EXPAND" );

    // The action definition for cancelling any ongoing loading, saving or expanding operations.
    static final String ACTION_CANCEL = ACTION_PREFIX.concat( "action.CANCEL" );

    // The name of the shared preferences holding this class' internal keys.
    private static final String NAME_PREFS = "com.soltazo.anmsoun.Audioplayer_1587959023_49132067e9.PlaylistManager";

    // The prefix for the keys of any action's extra parameters.
    private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.";

    // Used to refer to the name of the playlist's filename in the extended data attribute of an
    // intent.
    private static final String EXTRA_FILENAME = EXTRA_PREFIX.concat( "extra.FILENAME" );
    /**
     * Maximum playlist age in milliseconds for LOAD. Zero or a negative value disables the age
     * check. When the extra is absent, one day is used.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX.concat( "extra.MAX_AGE_MILLISECS" );

    // Used to refer to the playlist's ID in the extended data attribute of an intent.
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX.concat( "extra.PLAYLIST_ID" );

    // The name of the key associated with the status of the last operation.
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Resource ids of the string arrays read by EXPAND; each defaults to 0 when missing.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX.concat( "extra.FILES_RES_ID" );
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX.concat( "extra.TITLES_RES_ID" );
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX.concat( "extra.DESCRIPTIONS_RES_ID" );
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX.concat( "extra.TRACK_TYPES_RES_ID" );
    /**
     * Only honoured when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX.concat( "extra.SAVE_AFTER_EXPANDING" );

    // Used to refer to the status of the last operation in the extended data attribute of an
    // intent.
    private static final String EXTRA_STATUS = EXTRA_PREFIX.concat( "extra.STATUS" );

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    // The current playlist held in memory, if any.
    private static Playlist currentPlaylist;

    // The last status to be associated with any of the service's operations. The status should be
    // set on each operation.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Indicates if a cancelling has been requested after a processing has started but before it
    // finished.
    private volatile boolean cancelRequested;

    // The local Broadcast Manager instance.
    private LocalBroadcastManager broadcastManager;

    // Creates the service with the name of its worker thread.
    public Audioplayer_1587959023_49132067e9_PlaylistManager()
    {
        super( "Audioplayer_1587959023_49132067e9_PlaylistManager" );
    }

    // Creates the Intent necessary for this service to load a Playlist.
    static Intent createLoadIntent(final Context context, final String filename)
    {
        // This is an explicit intent: naming the service class means only this component receives
        // it, and no data URI is attached.
        final Intent intent = new Intent( ACTION_LOAD, null, context, Audioplayer_1587959023_49132067e9_PlaylistManager.class );
        intent.putExtra( EXTRA_FILENAME, filename );
        // Zero disables the age check in loadPlaylist, so any saved playlist is accepted. Without
        // this extra, onHandleIntent would fall back to one day.
        intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
        return intent;
    }

    // Loads the playlist previously saved.
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
    {
        // Stays null unless the playlist was read and is fresh enough. Only that case sets FRESH
        // and notifies AudioService.
        Playlist playlist = null;
        // A new loader is made for every load and kept in the field. That lets a CANCEL handled in
        // onStartCommand, or onDestroy, mark this very read as cancelled while the worker thread
        // is still inside load.
        playlistStore = new Playlist.PlaylistLoader();

        if ( playlistStore != null )
        {
            try
            {
                // Taken before reading, so the time spent reading does not count towards the
                // playlist's age.
                final long startTime = System.currentTimeMillis();
                // A thrown IOException lands in the catches below; cancellation and failure are
                // read back from the loader's state right after.
                playlistStore.load( this, filename );

                // A cancelled read returns null and leaves the status at LOADING; onHandleIntent
                // then sees isCancelled and stores CANCELLED_LOADING. A failed read stores
                // ERROR_LOADING here, and onHandleIntent reports it through the NOT_LOADED
                // broadcast.
                if ( playlistStore.isCancelled() || playlistStore.hasFailed() )
                {
                    if ( playlistStore.hasFailed() )
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // Example: startTime 100,000 and timestamp 40,000 give an age of 60,000 ms, which
                // is accepted for a max age of 86,400,000. A negative age comes from a timestamp
                // later than startTime and counts as stale.
                final long age = startTime - playlistStore.timestamp;

                // A maxAgeMillis of zero or less accepts any age; otherwise the age must lie within
                // 0..maxAgeMillis inclusive.
                if ( (maxAgeMillis <= 0) || !((age < 0) || (age > maxAgeMillis)) )
                {
                    playlist = playlistStore.createPlaylist( this );
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told here, before onHandleIntent checks for cancellation, so
                    // it may hear of a playlist that is then reported as cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else
                {
                    // Nothing is built from a stale read, so AudioService and currentPlaylist are
                    // left as they were.
                    setStatus( PlaylistStatus.STALE );
                }
            }
            catch (FileNotFoundException fnfe)
            {
                // This catch must stay before the IOException one, since FileNotFoundException is
                // a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                // The trace is printed and the exception goes no further, so loadPlaylist returns
                // null and, unless the load was cancelled, the caller sends NOT_LOADED with
                // ERROR_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // The result is null after NOT_FOUND, ERROR_LOADING or STALE, and is the built playlist
        // only after FRESH.
        return playlist;
    }

    // Reads the previous status stored by the service.
    static PlaylistStatus readStatus(final ContextWrapper context)
    {
        // Falls back to UNKNOWN when no operation has stored a status yet, for example before the
        // service has ever run.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences( NAME_PREFS, Context.MODE_PRIVATE );

        if ( (prefs != null) && prefs.contains( PREFS_STATUS ) )
        {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // constant name. The value survives process restarts, so it may describe an operation
            // of an earlier instance.
            status = PlaylistStatus.valueOf( prefs.getString( PREFS_STATUS, PlaylistStatus.UNKNOWN.name() ) );
        }

        return status;
    }

    // Returns the action prefix associated with the actions this service can invoke.
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    // Sets the in-memory playlist to be returned.
    static void setCurrentPlaylist(final Playlist playlist)
    {
        // The field is static, so it is shared by every service instance in the process;
        // successful LOAD and EXPAND also overwrite it.
        Audioplayer_1587959023_49132067e9_PlaylistManager.currentPlaylist = playlist;
    }

    // Saves the playlist to file.
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        // A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
        // broadcast, without touching any file.
        if ( (playlist == null) || (filename == null) || "".equals( filename ) )
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        else
        {
            // For a SAVE action this repeats the status already set in onHandleIntent. After an
            // expansion it replaces EXPANDED, so isSaving reports true while the file is written.
            setStatus(PlaylistStatus.SAVING);
        }

        // The playlist is wrapped in a fresh loader held in the shared field. While the status is
        // SAVING, onDestroy leaves this loader alone, but a CANCEL in onStartCommand still sets
        // its state to CANCELLED.
        playlistStore = new Playlist.PlaylistLoader(playlist);

        if ( playlistStore != null )
        {
            try
            {
                // SAVED and its broadcast follow only when save returns without throwing.
                playlistStore.save( this, filename );
                // SAVED replaces SAVING and, after an expansion, also replaces the earlier
                // EXPANDED as the stored status.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                // The failure broadcast carries the filename and the ERROR_SAVING status but no
                // playlist id, unlike the expansion errors.
                broadcastError(filename, null);
            }
        }
    }

    // Saves the new status of this service.
    private void setStatus(final PlaylistStatus status)
    {
        // The field feeds EXTRA_STATUS in broadcasts; the stored copy feeds readStatus.
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    // Broadcasts that playlist was successfully saved.
    private void broadcastPlaylistSaved(final String filename)
    {
        // Sent only from savePlaylist after save returns normally; it carries the filename but
        // neither a status nor a playlist id.
        final Intent intent = new Intent();
        intent.setAction( ACTION_BROADCAST_PLAYLIST_SAVED );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( EXTRA_FILENAME, filename );
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this
        // process hear of the save.
        broadcastManager.sendBroadcast(intent);
    }

    // Saves the specified status under the specified naming key.
    private void saveStatus(final String name, final PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences( NAME_PREFS, Context.MODE_PRIVATE );

        if ( prefs != null )
        {
            final SharedPreferences.Editor editor = prefs.edit();

            if ( editor != null )
            {
                // The enum constant's name is stored, and readStatus turns it back with valueOf,
                // so renaming a PlaylistStatus constant makes a previously stored value
                // unreadable.
                editor.putString( name, status.name() );
                // commit writes synchronously, so readStatus in another component sees the new
                // status as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    // Broadcasts that an error occurred.
    private void broadcastError(final String filename, final String id)
    {
        // One error action serves load, expand and save failures and every cancellation. Receivers
        // can tell them apart only by EXTRA_STATUS, plus whichever of filename or id the caller
        // passed.
        final Intent intent = new Intent();
        intent.setAction( ACTION_BROADCAST_ERROR );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        // Taken from the status field, so setStatus must be called before broadcastError. A null
        // filename or id is left out of the intent.
        intent.putExtra( EXTRA_STATUS, status.name() );

        if ( filename != null )
        {
            intent.putExtra( EXTRA_FILENAME, filename );
        }

        if ( id != null )
        {
            intent.putExtra( EXTRA_PLAYLIST_ID, id );
        }

        broadcastManager.sendBroadcast(intent);
    }

    // Returns the playlist held in memory, if any.
    static Playlist getCurrentPlaylist()
    {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called. SAVE and EXPAND
        // both read this field and end with an error status when it is null.
        return Audioplayer_1587959023_49132067e9_PlaylistManager.currentPlaylist;
    }

    /**
     * Determines if the service is currently expanding a playlist.
     * 
     * @param context
     *            The Context to use to determine whether this service is currently expanding a playlist.
     * 
     * @return <code>true</code> if the service is currently expanding a playlist; <code>false</code> otherwise.
     */
    static boolean isExpanding(final ContextWrapper context)
    {
        // Reads the persisted status, not the field of a running instance.
        return readStatus( context ) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines if the service is currently reading a playlist.
     * 
     * @param context
     *            The Context to use to determine whether this service is currently acting on a playlist.
     * 
     * @return {@code true} if this service is currently acting on a playlist.
     */
    static boolean isLoading(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus( context );
        // EXPANDING counts as both loading and saving here and in isSaving.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines if the service is currently saving a playlist.
     * 
     * @param context
     *            The Context to use to determine whether this service is currently saving a playlist.
     * 
     * @return <code>true</code> if the service is currently saving a playlist; <code>false</code> otherwise.
     */
    static boolean isSaving(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus( context );
        // During one EXPAND with saving, this reads true, then false once the status is EXPANDED,
        // then true again while the file is written.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before any intent is handled; every broadcast helper relies on it.
        broadcastManager = LocalBroadcastManager.getInstance( this );
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // Abort a running load unless a save operation is in progress.
        if ( (status != PlaylistStatus.SAVING) && (playlistStore != null) &&
             (playlistStore.isRunning() || playlistStore.isPending())
           )
        {
            // Uses the same CANCELLED state that onStartCommand sets for a CANCEL action.
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // The expander is cancelled whatever the status, so stopping the service during the save
        // that follows an expansion still cancels the expander if it reports running or pending.
        if ( playlistExpander != null )
        {
            if ( playlistExpander.isRunning() || playlistExpander.isPending() )
            {
                playlistExpander.cancel();
            }
        }

        // Called last, so the base IntentService stops its worker looper only after the cancel
        // flags above are set.
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // Runs on the worker thread. Each LOAD, EXPAND and SAVE branch stores a final status with
        // setStatus and sends a broadcast before it returns.
        if ( intent != null )
        {
            final String action = intent.getAction();

            if ( ACTION_LOAD.equals( action ) )
            {
                // Set first so isLoading reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra( EXTRA_FILENAME );
                // Intents built by createLoadIntent pass 0 here; any other LOAD intent without the
                // extra gets DateUtils.DAY_IN_MILLIS, which is 86,400,000 ms.
                final long maxAgeMillis = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS,
                                                              DateUtils.DAY_IN_MILLIS
                                                            );

                // A null or empty filename ends the load with ERROR_LOADING and an error
                // broadcast; no NOT_LOADED broadcast is sent.
                if ( (filename != null) && !"".equals( filename ) )
                {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Checked after the read, so a cancel that arrives during loading discards a
                // playlist already read and leaves currentPlaylist unchanged.
                if ( cancelRequested ||
                        ( (playlistStore != null) && playlistStore.isCancelled() )      ||
                     ( (playlistExpander != null) && playlistExpander.isCancelled() )
                   )
                {
                    // This replaces whatever status loadPlaylist stored, even FRESH. The expander
                    // field persists between intents, so a cancelled expander left by an earlier
                    // EXPAND of this instance also ends this load as cancelled.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if ( playlist != null )
                {
                    // Send a broadcast that the playlist is loaded.
                    if ( playlist != null )
                    {
                        final Intent completeIntent = new Intent();
                        completeIntent.setAction( ACTION_BROADCAST_PLAYLIST_LOADED );
                        completeIntent.addCategory( Intent.CATEGORY_DEFAULT );
                        // currentPlaylist is replaced only on a successful, uncancelled load.
                        Audioplayer_1587959023_49132067e9_PlaylistManager.currentPlaylist = playlist;

                        completeIntent.putExtra( EXTRA_FILENAME, filename );
                        // Only the filename and id travel in the intent; a receiver that needs the
                        // playlist itself must read it back through getCurrentPlaylist.
                        completeIntent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );

                        broadcastManager.sendBroadcast( completeIntent );
                    }
                }
                else
                {
                    // Send a broadcast that the playlist could not be loaded.
                    final Intent completeIntent = new Intent();
                    // Only reached when loadPlaylist returned null and nothing was cancelled.
                    completeIntent.setAction( ACTION_BROADCAST_PLAYLIST_NOT_LOADED );
                    completeIntent.addCategory( Intent.CATEGORY_DEFAULT );
                    // Lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
                    completeIntent.putExtra( EXTRA_STATUS, status.name() );
                    completeIntent.putExtra( EXTRA_FILENAME, filename );
                    broadcastManager.sendBroadcast( completeIntent );
                }
            }
            else if ( ACTION_EXPAND.equals( action ) )
            {
                Playlist newPlaylist = null;
                // Set before anything else, so isExpanding, isLoading and isSaving all report true
                // during the expansion.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once; the expansion works on this snapshot even if setCurrentPlaylist runs
                // meanwhile.
                final Playlist oldPlaylist = Audioplayer_1587959023_49132067e9_PlaylistManager.currentPlaylist;

                if ( oldPlaylist != null )
                {
                    // Copy the ID for the broadcast should we fail with an error.
                    final String id = oldPlaylist.id;

                    // Retrieve external information to be added to the playlist.
                    final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                    // Resources.getStringArray throws NotFoundException for an id that does not
                    // exist. All four ids, 0 by default, must therefore name string-array
                    // resources.
                    final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                    final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
                    final String filename = intent.getStringExtra( EXTRA_FILENAME );
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals( filename ) &&
                                                     intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING,
                                                                             false
                                                                           );

                    // See if we've been asked to cancel the expansion.
                    if ( cancelRequested )
                    {
                        // This early exit broadcasts the old id with no filename and reads no
                        // resources. It checks only cancelRequested, because no expander has been
                        // built yet for this intent.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError( null, oldPlaylist.id );
                        return;
                    }
                    else if ( oldPlaylist != null )
                    {
                        // Extract any necessary resources.
                        final Resources resources = getResources();

                        if ( resources != null )
                        {
                            // Id and name come through the constructor; the remaining metadata is
                            // copied below so the expanded playlist keeps it.
                            playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);

                            if ( playlistExpander != null )
                            {
                                // The four arrays are read in this order and passed to expand
                                // unchanged; their lengths are not compared here.
                                final String[] files = resources.getStringArray( filesResId );
                                final String[] titles = resources.getStringArray( titlesResId );
                                final String[] descriptions = resources.getStringArray( descriptionsResId );
                                final String[] trackTypes = resources.getStringArray( trackTypesResId );

                                playlistExpander.author = oldPlaylist.author;
                                playlistExpander.artwork = oldPlaylist.artwork;
                                playlistExpander.description = oldPlaylist.description;
                                playlistExpander.category = oldPlaylist.category;

                                // Until the success branch below, currentPlaylist still refers to
                                // oldPlaylist, so a cancelled or failed expansion leaves it in
                                // place.
                                newPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked before success, so an expansion cancelled during
                    // expand does not replace currentPlaylist.
                    if ( (playlistExpander != null) && playlistExpander.isCancelled() )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // This error names the old playlist id, since no expanded playlist is kept
                        // after a cancel.
                        broadcastError( null, id );
                    }
                    else if ( newPlaylist != null )
                    {
                        // Stored before AudioService is told and before the broadcast, so
                        // isExpanding, isLoading and isSaving already report false when receivers
                        // run.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Update the service so that it reflects the current playlist.
                        AudioService.onPlaylistExpanded(newPlaylist);

                        // Send a broadcast that the playlist is expanded.
                        if ( newPlaylist != null )
                        {
                            final Intent completeIntent = new Intent();
                            completeIntent.setAction( ACTION_BROADCAST_PLAYLIST_EXPANDED );
                            completeIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            // Replaced before the broadcast is sent, so receivers calling
                            // getCurrentPlaylist see the expanded playlist.
                            Audioplayer_1587959023_49132067e9_PlaylistManager.currentPlaylist = newPlaylist;
                            // The expanded broadcast carries only the new playlist id, with no
                            // filename or status.
                            completeIntent.putExtra( EXTRA_PLAYLIST_ID, newPlaylist.id );
                            broadcastManager.sendBroadcast( completeIntent );
                        }

                        // Let's see if we can save the expanded playlist.
                        if ( saveAfterExpanding )
                        {
                            // Runs after the EXPANDED broadcast, so receivers get EXPANDED before
                            // SAVED or the save error. The save's status then replaces EXPANDED.
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                    else
                    {
                        // Reached when no new playlist was built, for example when getResources
                        // returned null; the error names the old playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError( null, id );
                    }
                }
                else
                {
                    // With no current playlist, the error broadcast carries neither id nor
                    // filename.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError( null, null );
                }
            }
            else if ( ACTION_SAVE.equals( action ) )
            {
                // Set here even though savePlaylist sets it again for valid input. With no current
                // playlist or an empty filename, savePlaylist replaces it with ERROR_SAVING right
                // away.
                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist; when none is set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist( getCurrentPlaylist(), intent.getStringExtra( EXTRA_FILENAME ) );
            }
            else if ( ACTION_CANCEL.equals( action ) )
            {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if ( (intent != null) && ACTION_CANCEL.equals( intent.getAction() ) )
        {
            // Handled here on the main thread because the worker thread may be busy with the very
            // intent being cancelled. cancelRequested is never cleared, so later LOAD and EXPAND
            // intents handled by this instance also end as cancelled.
            cancelRequested = true;

            // The loader's state is set directly, as onDestroy also does. The flag goes to
            // whatever loader or expander the fields hold, even one left from a finished
            // operation.
            if ( playlistStore != null )
            {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if ( playlistExpander != null )
            {
                playlistExpander.cancel();
            }

            // stopSelf() without a start id stops the service even if other intents are still
            // queued; onDestroy then cancels remaining work.
            stopSelf();
        }

        // Every action, CANCEL included, is still queued for onHandleIntent, which ignores CANCEL.
        return super.onStartCommand( intent, flags, startId );
    }
}
