/*
 * Runs playlist loading, expansion from resource arrays, and saving on an IntentService worker
 * thread. Each outcome goes out as a local broadcast, and the latest status is written to shared
 * preferences so the static isLoading, isSaving and isExpanding checks can answer from any
 * component. onStartCommand handles cancel requests before queueing and flags the volatile loader,
 * expander and cancelled fields that the worker thread checks. The static currentPlaylist is the
 * hand-off between actions: a successful load or expand sets it, and expand and save read it, so
 * an expand needs a prior load, expand or setCurrentPlaylist call.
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

public class Audioplayer_1587984534_b3912d96a8_PlaylistManager
		extends IntentService {
	/**
	 * Action and broadcast names share this prefix, while the extra keys use a shorter prefix of
	 * their own.
	 */
	public static final String PACKAGE_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587984534_b3912d96a8.PlaylistManager.";
	public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE_PREFIX
			+ "action.EXPAND";
	public static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PACKAGE_PREFIX
			+ "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PACKAGE_PREFIX
			+ "broadcast.ERROR";
	public static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager."
			+ "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager."
			+ "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager."
			+ "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager."
			+ "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager."
			+ "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager."
			+ "extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager."
			+ "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
	/**
	 * Key of the persisted status; readStatus and writeStatus use it with the same preferences
	 * file name.
	 */
	static final String STATUS = "STATUS";

	/**
	 * Assigned in onCreate, so the broadcast helpers work only after the service has been created.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread to cancel; savePlaylist reuses it for the writing loader.
	 */
	private volatile Playlist.PlaylistLoader pendingLoader;
	private volatile Playlist.PlaylistExpander pendingExpander;
	/**
	 * In-memory copy of the persisted status; broadcastError and the NOT_LOADED broadcast read it,
	 * so callers set the status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance and is shared with code calling
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by an ACTION_CANCEL intent; checked after a load and before an expansion starts.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1587984534_b3912d96a8_PlaylistManager() {
		super("Audioplayer_1587984534_b3912d96a8_PlaylistManager");
	}
	
	/**
	 * Constructs a new intent for loading a playlist in the playlist manager.
	 * @param file
	 *            The playlist filename.
	 * @return An intent for loading the playlist
	 */
	static Intent createLoadIntent(Context context, String file) {
		// A max age of 0 makes loadPlaylist accept the file at any age and overrides the one-day
		// default used when the extra is absent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587984534_b3912d96a8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, file);
		intent.putExtra(
				EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Reads the header first so the age can be checked before a full load. Returns null on stale,
	 * missing, failed or cancelled reads. A cancel after readHeader() leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String file, long maxAgeMillis) {
		Playlist playlist = null;
		pendingLoader = new Playlist.PlaylistLoader();
		if (pendingLoader != null) {
			try {
				// The time is taken before the read, so the age is measured from when loading
				// began.
				long curtime = System.currentTimeMillis();
				pendingLoader.load(this, file);
				if (!pendingLoader.isCancelled() && !pendingLoader.hasFailed()) {
					// Example: a timestamp 10,000 ms old with a one-day limit of 86,400,000 ms is
					// FRESH. A timestamp in the future gives a negative age and counts as STALE
					// unless the limit is 0 or less.
					long mills = curtime
							- pendingLoader.timestamp;
					if (maxAgeMillis <= 0
							|| (mills >= 0 && mills <= maxAgeMillis)) {
						playlist = pendingLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears about the playlist here, before onHandleIntent stores
						// it in currentPlaylist.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (pendingLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/*
	 * Reads the saved status from the preferences
	 * @return The saved status, or UNKNOWN if there is none currently saved
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxt) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = ctxt.getSharedPreferences(
				"com.soltazo.anmsoun.Audioplayer_1587984534_b3912d96a8.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			// Values are enum names written by writeStatus, and valueOf maps them back.
			if (preferences.contains(STATUS)) {
				status = PlaylistStatus.valueOf(preferences.getString(
						STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/*
	 * The prefix of the intent actions.
	 * @return The prefix
	 */
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}
	
	/**
	 * Lets other code seed the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}
	
	private void savePlaylist(Playlist playlist, String file) {
		// Null playlist, null file or empty file skips the save and falls through to ERROR_SAVING
		// with an error broadcast carrying the file.
		if (playlist != null && file != null && !"".equals(file)) {
			setStatus(PlaylistStatus.SAVING);
			pendingLoader = new Playlist.PlaylistLoader(playlist);
			if (pendingLoader == null)
				return;
			try {
				// keeps the IOException catch below valid
				if (false) {
					throw (IOException) null;
				}
				pendingLoader.save(this, file);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(file);
				// Returning here keeps the error lines below for invalid input or an IOException
				// only.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(file, null);
	}
	
	/**
	 * Memory and preferences are updated together, so static readers see the new status once this
	 * returns.
	 */
	private void setStatus(PlaylistStatus newstatus)
	{
		status = newstatus;
		writeStatus(Audioplayer_1587984534_b3912d96a8_PlaylistManager.STATUS, newstatus);
	}
	
	private void broadcastPlaylistSaved(String file)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, file);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void writeStatus(String key, PlaylistStatus value) {
		SharedPreferences.Editor editor;
		SharedPreferences preferences = getSharedPreferences(
				"com.soltazo.anmsoun.Audioplayer_1587984534_b3912d96a8.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously; it runs on the worker thread for every status
				// change made by onHandleIntent.
				editor.commit();
			}
		}
	}
	
	/*
	 * Broadcasts an Intent to indicate that an error occurred
	 * @param file Optional filename
	 * @param playlistId Optional playlist id
	 */
	private void broadcastError(String file, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name travels with every error, so receivers can tell NOT_FOUND, cancelled and
		// failed cases apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (file != null)
			intent.putExtra(EXTRA_FILENAME, file);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	
	/*
	 * Returns the playlist currently held by the manager.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/*
	 * Reads the saved status to determine if the current status is expanding a playlist.
	 * @param ctxt The application context
	 * @return True if the current status in the persistent store is "EXPANDING",
	 *  otherwise false.
	 */
	static boolean isExpanding(ContextWrapper ctxt) {
		return readStatus(ctxt) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper ctxt) {
		PlaylistStatus status = readStatus(ctxt);
		// EXPANDING counts as loading here and as saving in isSaving.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper ctxt) {
		PlaylistStatus status = readStatus(ctxt);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left running, so a write under way is not
		// cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && pendingLoader != null && (pendingLoader.isRunning() || pendingLoader.isPending())) {
			pendingLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (pendingExpander != null && (pendingExpander.isPending() || pendingExpander.isRunning())) {
			pendingExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = null;
		String file = null;
		String playlistId = null;
		long max_age;
		int files_res_id;
		int titles_res_id;
		int descs_res_id;
		int types_res_id;
		boolean save_after_expand;
		
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so isLoading reports true
				// from the start of the request.
				setStatus(PlaylistStatus.LOADING);
				file = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent.
				max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (file == null || "".equals(file)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
					return;
				}
				Playlist playlist = loadPlaylist(file, max_age);
				
				// A cancel from any source wins even if a playlist was read; currentPlaylist then
				// keeps its previous value.
				if (cancelled || (pendingLoader != null && pendingLoader.isCancelled()) || (pendingExpander != null && pendingExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(file, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast, so receivers calling getCurrentPlaylist get
						// the new playlist.
						currentPlaylist = playlist;
						intent2.putExtra(EXTRA_FILENAME, file);
						intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(intent2);
					}
				} else {
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is STALE, NOT_FOUND or ERROR_LOADING.
					intent2.putExtra(EXTRA_STATUS, status.name());
					intent2.putExtra(EXTRA_FILENAME, file);
					broadcastManager.sendBroadcast(intent2);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so the whole expansion uses the same playlist even if the
				// static field changes meanwhile.
				Playlist current = currentPlaylist;
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				playlistId = current.id;
				// Each resource id defaults to 0 when its extra is absent.
				files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descs_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
						0);
				types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
						0);
				file = intent.getStringExtra(EXTRA_FILENAME);
				// Needs the flag and a filename other than empty; a null filename still passes
				// here, and savePlaylist then reports ERROR_SAVING.
				save_after_expand = (!"".equals(file) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist playlist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				} else if (current != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The expander takes the id and name from the current playlist, and the
						// lines below copy its description, category, author and artwork into the
						// expanded result.
						pendingExpander = new Playlist.PlaylistExpander(current.id, current.name);
						if (pendingExpander != null) {
							String[] files = resources.getStringArray(files_res_id);
							String[] titles = resources.getStringArray(titles_res_id);
							String[] descriptions = resources.getStringArray(descs_res_id);
							String[] types = resources.getStringArray(types_res_id);
							Playlist.PlaylistExpander expander = pendingExpander;
							expander.description = current.description;
							expander.category = current.category;
							expander.author = current.author;
							expander.artwork = current.artwork;
							playlist = expander.expand(
											files,
											titles,
											descriptions,
											types)
									.build();
						}
					}
				}
				// Cancellation is checked first, so a cancelled expander reports
				// CANCELLED_EXPANDING even when a playlist was built.
				if (pendingExpander != null && pendingExpander.isCancelled())  {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(i);
					}
					// The save runs after the EXPANDED broadcast, so the status then moves on to
					// SAVED or ERROR_SAVING.
					if (save_after_expand) {
						savePlaylist(playlist, file);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; with none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				file = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, file);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if (intent != null) {
			action = intent.getAction();
			// Handled here because onStartCommand runs at once on the main thread, while
			// onHandleIntent would queue the cancel behind the work it is meant to stop.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (pendingLoader != null) {
					pendingLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (pendingExpander != null) {
					pendingExpander.cancel();
				}
				// Stopping triggers onDestroy, which cancels any loader or expander still pending
				// or running.
				stopSelf();
			}
		}
		// The superclass still queues the cancel intent, which onHandleIntent then ignores.
		return super.onStartCommand(intent, flags, startId);
	}


}
