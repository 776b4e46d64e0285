package com.soltazo.anmsoun;

/**
 * Closes dialog 3, fills the track fields from trackInfo, then shows dialog 2.
 */
final class Audioplayer_1587955735_61c5f45516_TrackInfoCallback implements TrackInfoCallback {
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.mMp3InfoParent = item.path;
		// A null trackInfo empties the fields rather than leaving values from a previous track.
		if (trackInfo != null) {
			outer.mPlusCode = trackInfo.title;
			outer.mTrackInfo = trackInfo.artist;
			outer.mInfoUrl = trackInfo.album;
		} else {
			outer.mPlusCode = "";
			outer.mTrackInfo = "";
			outer.mInfoUrl = "";
		}
		// Always cleared, whether or not info arrived.
		outer.mSourceUrl = "";
		outer.mTrackTitle = item.title;
		outer.initTrackInfo();
		outer.mRemoveItemOnDelete = true;
		outer.initPlaylistView();
		outer.showDialog(2);
	}
	Audioplayer_1587955735_61c5f45516_TrackInfoCallback(final Audioplayer_1587955735_61c5f45516 activity, final AudioItem audioItem) {
		outer = activity;
	item=audioItem;
	}
	Audioplayer_1587955735_61c5f45516 outer;
	AudioItem item;
}
