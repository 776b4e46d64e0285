/*
 * Loads, expands and saves a single playlist on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. Progress is kept in a volatile status
 * field and mirrored into SharedPreferences, so the static query methods can read it from other
 * components without a service instance. The static currentPlaylist is shared between runs: a
 * successful load or expand stores its result there, and later EXPAND and SAVE intents read it, so
 * one of those (or setCurrentPlaylist) must come first or they end in an error status. CANCEL is
 * acted on in onStartCommand on the main thread, which flags the running loader or expander and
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

public class Audioplayer_1587951139_f6f1e0b97d_PlaylistManager extends IntentService {
	
	private static final String ACTION_LOAD =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME =
					"com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS =
					"com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS =
					"com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
					"com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
					"com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
					"com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
					"com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
					"com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID =
					"com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager.broadcast.ERROR";

	/**
	 * Serves as the SharedPreferences file name and, with a trailing dot, as the common prefix of
	 * every ACTION_ and BROADCAST_ string; the EXTRA_ keys use a different prefix and do not match
	 * it.
	 */
	private static final String PREF_FILE =
					"com.soltazo.anmsoun.Audioplayer_1587951139_f6f1e0b97d.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/** Default maximum age of a loaded playlist: one day. */
	private static final long DAY = DateUtils.DAY_IN_MILLIS;

	private LocalBroadcastManager broadcaster = null;
	/**
	 * Volatile because onHandleIntent assigns these on the worker thread while onStartCommand and
	 * onDestroy read and cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader = null;
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	/**
	 * Only ever set to true in this class, so it lasts for the rest of this service instance.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Static so the playlist outlives the service instance, which is destroyed once its queue
	 * drains; it hands playlists to EXPAND and SAVE without putting them in an intent.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Receivers can match broadcast actions against this prefix; e.g. the LOADED action is this
	 * prefix followed by "broadcast.PLAYLIST_LOADED".
	 */
	public static String getActionPrefix() {
		return PREF_FILE+".";
	}

	public Audioplayer_1587951139_f6f1e0b97d_PlaylistManager() {
		super("Audioplayer_1587951139_f6f1e0b97d_PlaylistManager");
	}

	/**
	 * Reads the persisted status rather than the instance field, so it answers even when no
	 * service instance exists.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

	static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

	static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// IntentService may pass null here when the system restarts the service, so a null intent
		// is simply ignored.
		if (intent != null) {
			final String action = intent.getAction();

			Playlist playlist = null;
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means a one-day limit; createLoadIntent always passes 0, which
				// turns the age check off in loadPlaylist.
				final long maxAgeMillis =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY);

				// An empty or missing name fails at once; broadcastError then gets a null
				// filename, so the error broadcast carries no filename extra.
				if (filename == null || "".equals(filename)) {

					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);

				} else {

					// Load the playlist (in this thread)
					playlist = loadPlaylist(filename, maxAgeMillis);

					// The loadPlaylist call may have returned a valid playlist, but it
					// may also have returned null because the playlist was not loaded.
					//
					// If the playlist loaded OK, it becomes the current playlist and a
					// "loaded" event is broadcast; otherwise a "not loaded" event is
					// broadcast. If loading was cancelled, an error is broadcast instead.
					//
					if ( !cancelled &&
						 (playlistLoader == null || !playlistLoader.isCancelled()) &&
						 (playlistExpander == null || !playlistExpander.isCancelled())) {

						if (playlist != null) {

							broadcastPlaylistLoaded(filename,playlist);

						} else {

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status names why nothing was loaded: STALE, NOT_FOUND or
							// ERROR_LOADING, or still LOADING when the loader reported cancel
							// without throwing.
							broadcastIntent.putExtra(EXTRA_STATUS,status.name());
							broadcastIntent.putExtra(
								EXTRA_FILENAME,filename);
							broadcaster.sendBroadcast(broadcastIntent);
						}

					} else {

						// Any of the three cancel signals turns even a loaded playlist into
						// CANCELLED_LOADING; it is then not made current.
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);

				// Read once into a local, so a concurrent setCurrentPlaylist does not change the
				// playlist mid-expansion.
				Playlist passedPlaylist = currentPlaylist;
				String saveToFilename = null;
				boolean saveAfterExpanding = false;

				if (passedPlaylist != null) {

					final String id = passedPlaylist.id;

					// Expand the playlist (in this thread) (unless cancelled)
					//
					final int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					//
					saveToFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set the
					// expansion still succeeds and savePlaylist then sets ERROR_SAVING and
					// broadcasts an error after the EXPANDED broadcast.
					saveAfterExpanding = ((!("".equals(saveToFilename))) &&
										  (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
					//
					if (cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,passedPlaylist.id);
						return;
					} else {

						if (passedPlaylist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// The constructor takes only id and name, so the remaining
								// metadata is copied over field by field before expanding.
								playlistExpander = new Playlist.PlaylistExpander(
									passedPlaylist.id, passedPlaylist.name);
								if (playlistExpander != null) {
									playlistExpander.author = passedPlaylist.author;
									playlistExpander.description = passedPlaylist.description;
									playlistExpander.category = passedPlaylist.category;
									playlistExpander.artwork = passedPlaylist.artwork;
									playlist = playlistExpander
										.expand(resources.getStringArray(filesResId),
											resources.getStringArray(titlesResId),
											resources.getStringArray(descriptionsResId),
											resources.getStringArray(trackTypesResId))
										.build();
								}
							}
						}
					}

					// Once expansion has started, cancel is seen through the expander's own flag,
					// which onStartCommand sets via cancel().
					if (!(playlistExpander != null && playlistExpander.isCancelled())) {

						if (playlist != null) {

							// Order matters: status first, then AudioService, then the broadcast,
							// which makes this playlist current, and only then the optional save
							// of the same object.
							this.setStatus(PlaylistStatus.EXPANDED);

							AudioService.onPlaylistExpanded(playlist);

							broadcastPlaylistExpanded(playlist);

							if (saveAfterExpanding) {
								savePlaylist(playlist, saveToFilename);
							}

						} else {

							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null,id);
						}

					} else {

						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,id);
					}

				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);

				final Playlist passedPlaylist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// savePlaylist rejects a null current playlist or empty name with ERROR_SAVING.
				savePlaylist(passedPlaylist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
				;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();

			// onStartCommand runs on the main thread before the intent is queued, so this reaches
			// a load or expand that is still running; the CANCEL intent itself is still queued by
			// super and ignored in onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {

				/* Set a flag to stop the loading or expanding. */
				this.cancelled = true;

				/* If we've actually gotten as far as trying to load, save or expand,
				 * tell the loader or expander to stop.
				 */
				if (playlistLoader != null) {
					// The loader has no cancel method here, so its state is set directly;
					// loadPlaylist and onHandleIntent read it through isCancelled().
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				/* Stop the service so that we are not waiting for the
				 * loading to finish.
				 */
				this.stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		// A save in progress is left alone when the service is destroyed; only a running or
		// pending load is cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null) {
			if (playlistLoader.isRunning() ||
				playlistLoader.isPending()) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() ||
				playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Returns null unless the source opens without error and is fresh enough. It sets status to
	 * FRESH, STALE, NOT_FOUND or ERROR_LOADING; a loader that reports cancel without throwing
	 * leaves the status as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist playlist = null;
		// Stored in the field so onStartCommand and onDestroy can cancel it while load blocks this
		// thread.
		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null) {

			try {

				// Taken before load, so the age is measured from when loading began.
				final long now = System.currentTimeMillis();

				playlistLoader.load(this, filename);

				if ( (!playlistLoader.isCancelled()) &&
					 (!playlistLoader.hasFailed()) ) {

					/* Check if the data is not too old */
					final long age = (now-playlistLoader.timestamp);
					// maxAgeMillis of 0 or less accepts any age. With one day (86,400,000) and a
					// timestamp 90,000,000 ms before now, age exceeds the limit and the result is
					// STALE; a timestamp after now gives a negative age, also STALE.
					if (!(maxAgeMillis > 0) || (age >= 0 && age <= maxAgeMillis)) {

						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService learns of the playlist before onHandleIntent broadcasts it.
						AudioService.onPlaylistLoaded(playlist);

					} else {

						this.setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistLoader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch(FileNotFoundException ex) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist passedPlaylist, String filename) {

		if ( passedPlaylist != null &&
			 filename != null && !"".equals(filename) ) {

			this.setStatus(PlaylistStatus.SAVING);
			// Reuses the loader field, so a cancel arriving during the save sets CANCELLED state
			// on this saving loader.
			playlistLoader = new Playlist.PlaylistLoader(passedPlaylist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					// The success broadcast follows setStatus(SAVED), so receivers that query
					// getStatus see SAVED.
					broadcastPlaylistSaved(filename);

				} catch (IOException ex) {
					ex.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename,null);
				}
			}

		} else {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		}
	}

	// Broadcast helpers

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set the object as current so the intent doesn't have to carry the object
		setCurrentPlaylist(playlist);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set the object as current so the intent doesn't have to carry the object
		setCurrentPlaylist(playlist);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Reads the status field, so each caller sets the failing status before calling this; the
	 * receiver learns the reason from EXTRA_STATUS.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persisting each change lets the static getStatus see it from any component using the
		// same preferences file.
		saveStatus(PREF_STATUS, status);
	}

    private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences =
			getSharedPreferences(PREF_FILE,MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key,status.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// already sees the new value.
				editor.commit();
			}
		}
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences =
			context.getSharedPreferences(PREF_FILE,MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(PREF_STATUS)) {
				// The stored string must be a PlaylistStatus constant name, or valueOf throws
				// IllegalArgumentException; saveStatus only ever writes name() values.
				status = PlaylistStatus.valueOf(
					preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587951139_f6f1e0b97d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 disables the freshness check, so any file that opens without error is loaded
		// regardless of age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

}
