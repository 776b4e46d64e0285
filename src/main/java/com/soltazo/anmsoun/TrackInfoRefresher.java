package com.soltazo.anmsoun;

/**
 * Resets track details to empty for the item and shows dialog 2. Unlike the info callback, the
 * playlist view is refreshed before the fields are set.
 */
final class TrackInfoRefresher implements Runnable {
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.clearTrackInfo();
		outer.initPlaylistView();
		outer.mMp3InfoParent = item.path;
		outer.mPlusCode = "";
		outer.mTrackInfo = "";
		outer.mInfoUrl = "";
		outer.mSourceUrl = "";
		outer.mTrackTitle = item.title;
		outer.initTrackInfo();
		outer.mRemoveItemOnDelete = true;
		outer.showDialog(2);
	}
	TrackInfoRefresher(final Audioplayer_1587955735_61c5f45516 activity, final AudioItem audioItem) {
		outer = activity;
	item=audioItem;
	}
	Audioplayer_1587955735_61c5f45516 outer;
	AudioItem item;
}
