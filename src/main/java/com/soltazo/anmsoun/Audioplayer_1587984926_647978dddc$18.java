package com.soltazo.anmsoun;

/**
 * Same result as a null TrackInfo in $17: title, artist, album and comment are empty, and the file
 * and item title come from the item.
 */
final class Audioplayer_1587984926_647978dddc$18 implements Runnable {
	Audioplayer_1587984926_647978dddc$18(Audioplayer_1587984926_647978dddc audioplayer_1587984926_647978dddc, AudioItem audioitem) {
		this.activity = audioplayer_1587984926_647978dddc;
		this.item = audioitem;
	}

	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1587984926_647978dddc.access$5300(activity);
		// Unlike $17, this runs before the fields are set and before trackInfoReady.
		Audioplayer_1587984926_647978dddc.access$5500(activity);
		activity.trackFile = item.fileName;
		activity.trackTitle = "";
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackComment = "";
		activity.itemTitle = item.title;
		Audioplayer_1587984926_647978dddc.access$5100(activity);
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
	final Audioplayer_1587984926_647978dddc activity;
	final AudioItem item;
}
