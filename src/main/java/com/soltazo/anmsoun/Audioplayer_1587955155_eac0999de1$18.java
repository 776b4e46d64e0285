package com.soltazo.anmsoun;

/**
 * This fallback fills only the title and path. Unlike the callback in $17, it calls access$5500
 * before setting the dialog fields.
 */
final class Audioplayer_1587955155_eac0999de1$18 implements Runnable {
    
    final Audioplayer_1587955155_eac0999de1 this$0;
    final AudioItem val$item;
    
    Audioplayer_1587955155_eac0999de1$18(Audioplayer_1587955155_eac0999de1 audioplayer_1587955155_eac0999de1, AudioItem audioitem) {
        this$0 = audioplayer_1587955155_eac0999de1;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1587955155_eac0999de1.access$5300(this$0);
        Audioplayer_1587955155_eac0999de1.access$5500(this$0);
        this$0.dialogTitle = val$item.title;
        this$0.dialogArtist = "";
        this$0.dialogAlbum = "";
        this$0.dialogGenre = "";
        this$0.dialogNotes = "";
        this$0.dialogPath = val$item.path;
        Audioplayer_1587955155_eac0999de1.access$5100(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
