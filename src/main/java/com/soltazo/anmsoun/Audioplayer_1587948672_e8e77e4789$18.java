package com.soltazo.anmsoun;

final class Audioplayer_1587948672_e8e77e4789$18 implements Runnable {

    final AudioItem item;

    final Audioplayer_1587948672_e8e77e4789 this$0;

    Audioplayer_1587948672_e8e77e4789$18(Audioplayer_1587948672_e8e77e4789 audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // This fills the same fields as the track-info callback, all blank except file name and
        // path, but resets the track state first.
        this$0.removeDialog(3);
        Audioplayer_1587948672_e8e77e4789.clearPendingInfo(this$0);
        Audioplayer_1587948672_e8e77e4789.resetTrackState(this$0);
        this$0.fileName = item.fileName;
        this$0.title = "";
        this$0.artist = "";
        this$0.album = "";
        this$0.genre = "";
        this$0.path = item.path;
        Audioplayer_1587948672_e8e77e4789.refreshDisplay(this$0);
        this$0.hasTrackInfo = true;
        this$0.showDialog(2);
    }
}
