/*
 * Runs on the no-info path for one item. It closes dialog 3, resets the info state, fills the
 * fields from the item alone, redraws, marks the dialog pending and shows dialog 2.
 */
package com.soltazo.anmsoun;

	/**
	 * Shows the info dialog with only title and url. Unlike the track info path, prepareTrackInfoDialog runs
	 * before the fields are set.
	 */
	final class Audioplayer_1587984534_b3912d96a8_ShowTrackInfoRunnable implements Runnable {
		final Audioplayer_1587984534_b3912d96a8 activity;
		final AudioItem item;

		Audioplayer_1587984534_b3912d96a8_ShowTrackInfoRunnable(Audioplayer_1587984534_b3912d96a8 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void run()
		{
			activity.removeDialog(3);
			Audioplayer_1587984534_b3912d96a8.resetTrackInfo(activity);
			Audioplayer_1587984534_b3912d96a8.prepareTrackInfoDialog(activity);
			activity.infoTitle = item.title;
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
			activity.infoComment = "";
			// infoUrl comes from item.path, the same source TrackInfoCallback uses, so the url is
			// the same on both paths.
			activity.infoUrl = item.path;
			Audioplayer_1587984534_b3912d96a8.updateTrackInfo(activity);
			activity.infoDialogPending = true;
			activity.showDialog(2);
		}
	}
