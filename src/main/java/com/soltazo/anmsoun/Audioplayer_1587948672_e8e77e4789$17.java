package com.soltazo.anmsoun;

final class Audioplayer_1587948672_e8e77e4789$17 implements TrackInfoCallback {

    final AudioItem item;

    final Audioplayer_1587948672_e8e77e4789 this$0;

    Audioplayer_1587948672_e8e77e4789$17(Audioplayer_1587948672_e8e77e4789 audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the fields change, and dialog 2 is shown only after they are
        // all set.
        this$0.removeDialog(3);
        Audioplayer_1587948672_e8e77e4789.clearPendingInfo(this$0);
        this$0.fileName = item.fileName;
        // Without track info, title, artist and album are blanked. The genre is cleared in either
        // case.
        if (trackinfo != null)
        {
            this$0.title = trackinfo.title;
            this$0.artist = trackinfo.artist;
            this$0.album = trackinfo.album;
        } else
        {
            this$0.title = "";
            this$0.artist = "";
            this$0.album = "";
        }
        this$0.genre = "";
        this$0.path = item.path;
        Audioplayer_1587948672_e8e77e4789.refreshDisplay(this$0);
        // hasTrackInfo is set after refreshDisplay and before resetTrackState. The Runnable
        // variant resets the track state before filling the fields.
        this$0.hasTrackInfo = true;
        Audioplayer_1587948672_e8e77e4789.resetTrackState(this$0);
        this$0.showDialog(2);
    }
}
