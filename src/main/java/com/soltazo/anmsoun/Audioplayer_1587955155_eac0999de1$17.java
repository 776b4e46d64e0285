package com.soltazo.anmsoun;

final class Audioplayer_1587955155_eac0999de1$17 implements TrackInfoCallback {
	final Audioplayer_1587955155_eac0999de1 this$0;
	final AudioItem val$item;
	
	Audioplayer_1587955155_eac0999de1$17(Audioplayer_1587955155_eac0999de1 audioplayer_1587955155_eac0999de1, AudioItem audioitem) {
		this$0 = audioplayer_1587955155_eac0999de1;
		val$item = audioitem;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown. The dialog fields are filled first so that
	 * dialog 2 uses this item's values.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Audioplayer_1587955155_eac0999de1.access$5300(this$0);
		this$0.dialogTitle = val$item.title;
		// Null info gives empty strings, so no values from the previous track remain.
		if (trackinfo != null) {
			this$0.dialogArtist = trackinfo.artist;
			this$0.dialogAlbum = trackinfo.album;
			this$0.dialogGenre = trackinfo.genre;
		} else {
			this$0.dialogArtist = "";
			this$0.dialogAlbum = "";
			this$0.dialogGenre = "";
		}
		this$0.dialogNotes = "";
		this$0.dialogPath = val$item.path;
		Audioplayer_1587955155_eac0999de1.access$5100(this$0);
		this$0.trackInfoShown = true;
		Audioplayer_1587955155_eac0999de1.access$5500(this$0);
		this$0.showDialog(2);
	}
}
