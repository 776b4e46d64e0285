package com.soltazo.anmsoun;

final class Audioplayer_1587957665_c094d6a6e6$17 implements TrackInfoCallback {
	final Audioplayer_1587957665_c094d6a6e6 this$0;
	private final AudioItem item;

	Audioplayer_1587957665_c094d6a6e6$17(Audioplayer_1587957665_c094d6a6e6 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed and the request is finished before the fields are filled. A null
		// info gives empty strings, and the comment is always cleared.
		this$0.removeDialog(3);
		this$0.finishTrackInfoRequest();

		this$0.infoTitle = item.title;

		if (info != null) {
			this$0.infoArtist = info.artist;
			this$0.infoAlbum = info.album;
			this$0.infoYear = info.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = item.description;

		// All fields are set and applied before showDialog(2) is called.
		this$0.applyTrackInfo();

		this$0.trackInfoShown = true;
		this$0.updateControls();

		this$0.showDialog(2);
	}
}
