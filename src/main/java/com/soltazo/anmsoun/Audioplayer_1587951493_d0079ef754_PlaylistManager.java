/*
 * Runs as an IntentService that loads a playlist from a file, expands it from string-array
 * resources and saves it back, one queued request at a time on a worker thread. Each step records
 * a PlaylistStatus, both in a volatile field and in private SharedPreferences, so other contexts
 * can query progress through readStatus and the is... helpers. Results go out as local broadcasts
 * carrying the filename, playlist id or status name. The playlist itself is held in a static field
 * that load and expand set and expand and save read, so a load must succeed before expand or save
 * find anything. Cancel requests bypass the queue in onStartCommand and flag the running loader
 * and expander.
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

public class Audioplayer_1587951493_d0079ef754_PlaylistManager extends IntentService {

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives a single service instance; getLoadedPlaylist and setLoadedPlaylist
	 * expose it to other code in the package.
	 */
	private static Playlist loadedPlaylist;
		
	/**
	 * Replaced by each load and each save, and reached from the main thread by cancel and
	 * onDestroy, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set only by a cancel request and never reset, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so the constant initializers below can call it; receivers must build the same action
	 * strings to match.
	 */
	public static String getActionPrefix() {
		return "com.soltazo.anmsoun.Audioplayer_1587951493_d0079ef754.PlaylistManager.";
	}
	
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	private static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";

	private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public Audioplayer_1587951493_d0079ef754_PlaylistManager() {
		super("Audioplayer_1587951493_d0079ef754_PlaylistManager");
	}	
	
	private static final String SHARED_PREFERENCES = "com.soltazo.anmsoun.Audioplayer_1587951493_d0079ef754.PlaylistManager";
	
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Keeps the field and the stored copy in step; every status change in this class goes through
	 * here.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(KEY_STATUS, status);
	}

	/**
	 * Stores the enum name and uses commit, which writes synchronously, so a readStatus right
	 * after sees the new value.
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
	 * stored text is not an enum constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = contextWrapper.getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (pref != null && pref.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(pref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper appContext) {
		return readStatus(appContext) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus status = readStatus(appContext);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
		
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
			Audioplayer_1587951493_d0079ef754_PlaylistManager.ACTION_LOAD, 
			null, 
			context, 
			Audioplayer_1587951493_d0079ef754_PlaylistManager.class
		);
		intent.putExtra(Audioplayer_1587951493_d0079ef754_PlaylistManager.EXTRA_FILENAME, filename);
		/*
		 * 0 means that the loaded playlist will always be considered fresh.
		 */
		intent.putExtra(Audioplayer_1587951493_d0079ef754_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the playlist only when loading succeeds and the data is young enough; otherwise it
	 * returns null and the status says why. The clock is read before loading, and the age is that
	 * time minus the loader's timestamp. With maxAgeMillis of one day (86,400,000) and a timestamp
	 * two days old, the age is 172,800,000, so the status becomes STALE. A timestamp in the future
	 * gives a negative age and is also STALE, unless maxAgeMillis is zero or less, which accepts
	 * any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loaded = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long nowMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled loader leaves the status at LOADING here; onHandleIntent then
				// reports the cancellation.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMillis = nowMillis - loader.timestamp;
					if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
						loaded = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before any broadcast is sent.
						AudioService.onPlaylistLoaded(loaded);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loaded;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader used for saving is spared so the file write can finish, while a running or pending
	 * expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		// Stop work still in progress, unless a save is running
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * IntentService calls this on its worker thread, one intent at a time in arrival order; the
	 * intent's action picks one of the load, expand or save paths.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the max age is one day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loading and wins even if a playlist came back;
					// that playlist is then not stored.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent messageIntent = new Intent();
							messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast goes out, so receivers that call
							// getLoadedPlaylist see the new playlist.
							loadedPlaylist = playlist;
							messageIntent.putExtra(EXTRA_FILENAME, filename);
							messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(messageIntent);
						}
					} else {
						Intent messageIntent = new Intent();
						messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers the reason, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						messageIntent.putExtra(EXTRA_STATUS, status.name());
						messageIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(messageIntent);
					}
					return;
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = loadedPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					// All four resource ids are needed: 0 is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					final int fileNamesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int trackTitlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int extraDataDescriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean save = 
						!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
								if (expander != null) {
									String[] fileNames = resources.getStringArray(fileNamesResourceId);
									String[] trackTitles = resources.getStringArray(trackTitlesResourceId);
									String[] extraDataDescriptions = resources.getStringArray(
											extraDataDescriptionsResourceId
									);
									String[] trackTypes = resources.getStringArray(trackTypesResourceId);
									// The expander starts from the current playlist's id and name,
									// and these lines carry over the rest of its metadata.
									expander.description = playlist.description;
									expander.category = playlist.category;
									expander.author = playlist.author;
									expander.artwork = playlist.artwork;
									expandedPlaylist = expander.expand(
										fileNames, 
										trackTitles, 
										extraDataDescriptions, 
										trackTypes
									).build();
								}
							}
						}
					}
					// Checked before the result, so a cancel during expansion discards any
					// playlist that was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent messageIntent = new Intent();
							messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later save
							// writes the expanded version.
							loadedPlaylist = expandedPlaylist;
							messageIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(messageIntent);
						}
						// Runs after the expanded broadcast, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					return;
				} else {
					// No playlist has been loaded, so the error broadcast carries neither filename
					// nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is loaded at the time, which may be null; savePlaylist
				// then reports the error.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Reuses the loader field for a loader wrapping the playlist; because the status is SAVING,
	 * onDestroy leaves this loader alone. A null playlist, a null or empty filename, or an
	 * IOException all end at ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent messageIntent = new Intent();
		messageIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(messageIntent);
	}

	/**
	 * Sends the current status name, so callers set the status first; filename and playlist id are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent messageIntent = new Intent();
		messageIntent.setAction(BROADCAST_ERROR);
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			messageIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(messageIntent);
	}
		
	/**
	 * Runs on the main thread as soon as the intent arrives, before it is queued, so a cancel can
	 * reach work already in progress. The cancel intent is still passed to super and queued, but
	 * onHandleIntent matches no action for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stops the service, so onDestroy also runs its cancellation checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
