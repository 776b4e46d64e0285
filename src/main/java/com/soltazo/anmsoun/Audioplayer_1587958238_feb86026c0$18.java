package com.soltazo.anmsoun;

final class Audioplayer_1587958238_feb86026c0$18 implements Runnable {
	final Audioplayer_1587958238_feb86026c0 owner;
	final AudioItem audioItem;

	Audioplayer_1587958238_feb86026c0$18(Audioplayer_1587958238_feb86026c0 owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1587958238_feb86026c0.access$5300(owner);
		Audioplayer_1587958238_feb86026c0.access$5500(owner);
		owner.trackInfoTitle = audioItem.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoGenre = "";
		owner.trackInfoComment = "";
		owner.trackInfoUrl = audioItem.path;
		Audioplayer_1587958238_feb86026c0.access$5100(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
