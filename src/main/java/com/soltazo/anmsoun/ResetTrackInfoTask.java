package com.soltazo.anmsoun;

/**
 * Ends in the same state as TrackInfoListener with a null track, except that prepareTrackInfoDialog runs
 * before the fields are set rather than after updateTrackInfo.
 */
final class ResetTrackInfoTask implements Runnable {
    final Audioplayer_1587951506_ef1070b03e owner;

    final AudioItem item;

    ResetTrackInfoTask(final Audioplayer_1587951506_ef1070b03e owner,
            final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1587951506_ef1070b03e.resetTrackInfo(owner);
        Audioplayer_1587951506_ef1070b03e.prepareTrackInfoDialog(owner);
        owner.editTitle = item.title;
        owner.editArtist = "";
        owner.editAlbum = "" ;
        owner.editYear = "";
        owner.editComment = "";
        owner.editPath = item.path;
        Audioplayer_1587951506_ef1070b03e.updateTrackInfo(owner);
        owner.approvingTrackInfo = true;
        owner.showDialog(2);
    }
}
