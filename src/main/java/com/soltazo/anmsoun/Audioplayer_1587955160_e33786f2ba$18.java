package com.soltazo.anmsoun;

final class Audioplayer_1587955160_e33786f2ba$18
    implements Runnable
{

    Audioplayer_1587955160_e33786f2ba$18(Audioplayer_1587955160_e33786f2ba activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only the item's title and description. access$5500 runs before the
        // fields are filled here, but after access$5100 in the info callback.
        activity.removeDialog(3);
        Audioplayer_1587955160_e33786f2ba.access$5300(activity);
        Audioplayer_1587955160_e33786f2ba.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1587955160_e33786f2ba.access$5100(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }

    final Audioplayer_1587955160_e33786f2ba activity;
    final AudioItem item;
}
