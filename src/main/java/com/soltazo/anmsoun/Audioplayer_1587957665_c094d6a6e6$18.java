package com.soltazo.anmsoun;

final class Audioplayer_1587957665_c094d6a6e6$18 implements Runnable {

	final Audioplayer_1587957665_c094d6a6e6 this$0;
	private final AudioItem item;

	Audioplayer_1587957665_c094d6a6e6$18(Audioplayer_1587957665_c094d6a6e6 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void run() {
		// The same as the info callback but with no info: every field except title and description
		// is cleared. updateControls runs here before trackInfoShown is set to true.
		this$0.removeDialog(3);
		this$0.finishTrackInfoRequest();

		this$0.updateControls();

		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoDescription = item.description;

		this$0.applyTrackInfo();

		this$0.trackInfoShown = true;

		this$0.showDialog(2);

	}
}
