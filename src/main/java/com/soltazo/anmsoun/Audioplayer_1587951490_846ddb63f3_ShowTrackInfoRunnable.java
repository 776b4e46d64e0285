/*
 * Shows the info dialog for an item with no track info. Only the title and path come from the
 * item, and artist, album, year and comment are set to empty strings so no earlier track's values
 * remain.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951490_846ddb63f3_ShowTrackInfoRunnable implements Runnable {

    Audioplayer_1587951490_846ddb63f3_ShowTrackInfoRunnable(Audioplayer_1587951490_846ddb63f3 audioplayer, AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1587951490_846ddb63f3.resetTrackInfo(outer);
        Audioplayer_1587951490_846ddb63f3.prepareTrackInfoDialog(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        // This is called only after all six fields hold this item's values.
        Audioplayer_1587951490_846ddb63f3.updateTrackInfo(outer);
        outer.infoDialogRequested = true;
        outer.showDialog(2);
    }

    final Audioplayer_1587951490_846ddb63f3 outer;
    final AudioItem item;
}
