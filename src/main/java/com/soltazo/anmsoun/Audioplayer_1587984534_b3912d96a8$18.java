package com.soltazo.anmsoun;

	/**
	 * Shows the info dialog with only title and url. Unlike the track info path, access$5500 runs
	 * before the fields are set.
	 */
	final class Audioplayer_1587984534_b3912d96a8$18 implements Runnable {
		final Audioplayer_1587984534_b3912d96a8 this$0;
		final AudioItem val$item;

		Audioplayer_1587984534_b3912d96a8$18(Audioplayer_1587984534_b3912d96a8 activity, AudioItem item)
		{
			this$0 = activity;
			val$item = item;
		}

		@Override
		public final void run()
		{
			this$0.removeDialog(3);
			Audioplayer_1587984534_b3912d96a8.access$5300(this$0);
			Audioplayer_1587984534_b3912d96a8.access$5500(this$0);
			this$0.infoTitle = val$item.title;
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
			this$0.infoComment = "";
			this$0.infoUrl = val$item.path;
			Audioplayer_1587984534_b3912d96a8.access$5100(this$0);
			this$0.infoDialogPending = true;
			this$0.showDialog(2);
		}
	}
