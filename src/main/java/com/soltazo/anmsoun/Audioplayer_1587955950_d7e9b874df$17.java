package com.soltazo.anmsoun;

/**
 * Track-info callback that fills the outer activity's info fields and opens dialog 2.
 */
final class Audioplayer_1587955950_d7e9b874df$17 implements TrackInfoCallback {

	Audioplayer_1587955950_d7e9b874df$17(Audioplayer_1587955950_d7e9b874df audioplayer_1587955950_d7e9b874df, AudioItem audioitem) {
		this$0 = audioplayer_1587955950_d7e9b874df;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		Audioplayer_1587955950_d7e9b874df.access$5300(this$0);
		this$0.infoTitle = item.title;
		// Without track info, artist, album and year become empty strings rather than null.
		if(trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoYear = trackInfo.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		Audioplayer_1587955950_d7e9b874df.access$5100(this$0);
		// All fields are set before infoReady and before showDialog(2), so the dialog reads
		// complete values.
		this$0.infoReady = true;
		Audioplayer_1587955950_d7e9b874df.access$5500(this$0);
		this$0.showDialog(2);
	}

	final Audioplayer_1587955950_d7e9b874df this$0;
	final AudioItem item;
}
