package com.soltazo.anmsoun;

/**
 * Fallback that shows dialog 2 with only the item's title and description.
 */
final class Audioplayer_1587955950_d7e9b874df$18 implements Runnable {

	Audioplayer_1587955950_d7e9b874df$18(Audioplayer_1587955950_d7e9b874df audioplayer_1587955950_d7e9b874df, AudioItem audioitem) {
		this$0 = audioplayer_1587955950_d7e9b874df;
		item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1587955950_d7e9b874df.access$5300(this$0);
		Audioplayer_1587955950_d7e9b874df.access$5500(this$0);
		// Artist, album, year and comment are cleared so values from an earlier track are not
		// shown.
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		Audioplayer_1587955950_d7e9b874df.access$5100(this$0);
		this$0.infoReady = true;
		this$0.showDialog(2);
	}

	final Audioplayer_1587955950_d7e9b874df this$0;
	final AudioItem item;
}
