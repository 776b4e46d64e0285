/*
 * Runnable that fills the activity's track-info fields from the item alone, leaving artist, album,
 * description and comment empty, then removes dialog 3 and shows dialog 2.
 */
package com.soltazo.anmsoun;

final class AudioplayerActivity_ShowTrackInfoDialogRunnable implements Runnable {

	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity_ShowTrackInfoDialogRunnable(AudioplayerActivity activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(activity);
		// The dialog is prepared before the fields are set here, while the callback prepares it
		// only after updateTrackInfo and the loaded flag.
		AudioplayerActivity.prepareTrackInfoDialog(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoDescription = "";
		activity.infoComment = "";
		activity.infoPath = item.path;
		AudioplayerActivity.updateTrackInfo(activity);
		activity.trackInfoLoaded = true;
		activity.showDialog(2);
	}
}
