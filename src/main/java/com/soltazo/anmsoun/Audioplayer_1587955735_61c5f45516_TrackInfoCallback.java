/*
 * Created for one AudioItem by createTrackInfoCallback. It writes the activity's m-prefixed fields
 * and drives the dialog through the activity's wrapper methods.
 */
package com.soltazo.anmsoun;

/**
 * Closes dialog 3, fills the track fields from trackInfo, then shows dialog 2.
 */
final class Audioplayer_1587955735_61c5f45516_TrackInfoCallback implements TrackInfoCallback {
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.finishTrackLookup();
		// The path and the item's own title come from the AudioItem, while mInfoTitle takes the
		// title from TrackInfo.
		outer.mTrackPath = item.path;
		// A null trackInfo empties the fields rather than leaving values from a previous track.
		if (trackInfo != null) {
			outer.mInfoTitle = trackInfo.title;
			outer.mInfoArtist = trackInfo.artist;
			outer.mInfoAlbum = trackInfo.album;
		} else {
			outer.mInfoTitle = "";
			outer.mInfoArtist = "";
			outer.mInfoAlbum = "";
		}
		// Always cleared, whether or not info arrived.
		outer.mInfoComment = "";
		outer.mTrackTitle = item.title;
		outer.buildInfoText();
		// Set after buildInfoText and before removeInfoDialog and showDialog(2).
		outer.mTrackInfoShown = true;
		outer.removeInfoDialog();
		outer.showDialog(2);
	}
	Audioplayer_1587955735_61c5f45516_TrackInfoCallback(final Audioplayer_1587955735_61c5f45516 activity, final AudioItem audioItem) {
		outer = activity;
	item=audioItem;
	}
	Audioplayer_1587955735_61c5f45516 outer;
	AudioItem item;
}
