/*
 * Callback that fills the owner's track-info edit fields from a looked-up track, resets the
 * comment, marks the info as awaiting approval and then shows dialog 2.
 */
package com.soltazo.anmsoun;

final class TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1587951506_ef1070b03e owner;

    final AudioItem item;

    TrackInfoListener(final Audioplayer_1587951506_ef1070b03e owner,
            final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo track) {
        owner.removeDialog(3);
        Audioplayer_1587951506_ef1070b03e.resetTrackInfo(owner);
        owner.editTitle = item.title;
        // A null track blanks artist, album and year, while the title and path always come from
        // the item this listener was built with.
        if (track != null) {
            owner.editArtist = track.artist;
            owner.editAlbum = track.album;
            owner.editYear = track.year; 
        } 
        else {
            owner.editArtist = "";
            owner.editAlbum = "";
            owner.editYear = "";   
        }
        owner.editComment = "";
        owner.editPath = item.path;
        Audioplayer_1587951506_ef1070b03e.updateTrackInfo(owner);
        owner.approvingTrackInfo = true;
        Audioplayer_1587951506_ef1070b03e.prepareTrackInfoDialog(owner);
        owner.showDialog(2);
    }
}
