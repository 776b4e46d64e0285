package com.soltazo.anmsoun;

final class Audioplayer_1587955945_8076014287_ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1587955945_8076014287 activity;
	final AudioItem item;

	Audioplayer_1587955945_8076014287_ShowTrackInfoRunnable(Audioplayer_1587955945_8076014287 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		// Same result as the track-info callback with no info: every metadata field except title
		// and art URL is blank.
		activity.removeDialog(3);
		Audioplayer_1587955945_8076014287.removeNotification(activity);
		Audioplayer_1587955945_8076014287.calcAlbumArtSize(activity);
		activity.audioItemTitle = item.title;
		activity.audioArtist = "";
		activity.audioAlbum = "";
		activity.audioYear = "";
		activity.audioGenre = "";
		activity.audioAlbumArtUrl = item.path;
		Audioplayer_1587955945_8076014287.perhapsSetFlag(activity);
		activity.getAlbumArt = true;
		activity.showDialog(2);
	}
}
