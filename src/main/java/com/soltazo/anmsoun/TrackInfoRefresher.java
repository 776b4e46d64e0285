package com.soltazo.anmsoun;

/**
 * Resets track details to empty for the item and shows dialog 2. Unlike the info callback, dialog
 * 2 is removed before the fields are set.
 */
final class TrackInfoRefresher implements Runnable {
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.finishTrackLookup();
		outer.removeInfoDialog();
		outer.mTrackPath = item.path;
		outer.mInfoTitle = "";
		outer.mInfoArtist = "";
		outer.mInfoAlbum = "";
		outer.mInfoComment = "";
		outer.mTrackTitle = item.title;
		outer.buildInfoText();
		outer.mTrackInfoShown = true;
		outer.showDialog(2);
	}
	TrackInfoRefresher(final Audioplayer_1587955735_61c5f45516 activity, final AudioItem audioItem) {
		outer = activity;
	item=audioItem;
	}
	Audioplayer_1587955735_61c5f45516 outer;
	AudioItem item;
}
