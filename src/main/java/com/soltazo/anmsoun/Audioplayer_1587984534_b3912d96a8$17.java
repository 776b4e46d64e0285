package com.soltazo.anmsoun;

	/**
	 * Fills the info fields from the track info, then shows dialog 2.
	 */
	final class Audioplayer_1587984534_b3912d96a8$17 implements TrackInfoCallback {
		final Audioplayer_1587984534_b3912d96a8 this$0;
		final AudioItem val$item;

		Audioplayer_1587984534_b3912d96a8$17(Audioplayer_1587984534_b3912d96a8 activity, AudioItem item)
		{
			this$0 = activity;
			val$item = item;
		}

		@Override
		public final void onTrackInfo(TrackInfo trackinfo)
		{
			this$0.removeDialog(3);
			Audioplayer_1587984534_b3912d96a8.access$5300(this$0);
			this$0.infoTitle = val$item.title;
			// With null track info, artist, album and year are blank. The comment is always blank.
			if (trackinfo != null)
			{
				this$0.infoArtist = trackinfo.artist;
				this$0.infoAlbum = trackinfo.album;
				this$0.infoYear = trackinfo.year;
			} else
			{
				this$0.infoArtist = "";
				this$0.infoAlbum = "";
				this$0.infoYear = "";
			}
			this$0.infoComment = "";
			this$0.infoUrl = val$item.path;
			Audioplayer_1587984534_b3912d96a8.access$5100(this$0);
			// Set before showDialog(2) is called.
			this$0.infoDialogPending = true;
			Audioplayer_1587984534_b3912d96a8.access$5500(this$0);
			this$0.showDialog(2);
		}
	}
