/*
 * Handles arriving track info for one item. Dialog 3 is closed and the info reset first. infoTitle
 * and infoUrl always come from the item, and only artist, album and year come from the TrackInfo.
 * prepareTrackInfoDialog runs after updateTrackInfo and the pending flag, the reverse of the order
 * in the no-info runnable.
 */
package com.soltazo.anmsoun;

	/**
	 * Fills the info fields from the track info, then shows dialog 2.
	 */
	final class Audioplayer_1587984534_b3912d96a8_TrackInfoCallback implements TrackInfoCallback {
		final Audioplayer_1587984534_b3912d96a8 activity;
		final AudioItem item;

		Audioplayer_1587984534_b3912d96a8_TrackInfoCallback(Audioplayer_1587984534_b3912d96a8 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void onTrackInfo(TrackInfo trackinfo)
		{
			activity.removeDialog(3);
			Audioplayer_1587984534_b3912d96a8.resetTrackInfo(activity);
			// The title comes from the item, not the track info, so a null trackinfo still yields
			// a title.
			activity.infoTitle = item.title;
			// With null track info, artist, album and year are blank. The comment is always blank.
			if (trackinfo != null)
			{
				activity.infoArtist = trackinfo.artist;
				activity.infoAlbum = trackinfo.album;
				activity.infoYear = trackinfo.year;
			} else
			{
				activity.infoArtist = "";
				activity.infoAlbum = "";
				activity.infoYear = "";
			}
			activity.infoComment = "";
			activity.infoUrl = item.path;
			Audioplayer_1587984534_b3912d96a8.updateTrackInfo(activity);
			// Set before showDialog(2) is called.
			activity.infoDialogPending = true;
			Audioplayer_1587984534_b3912d96a8.prepareTrackInfoDialog(activity);
			activity.showDialog(2);
		}
	}
