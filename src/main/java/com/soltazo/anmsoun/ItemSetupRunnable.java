package com.soltazo.anmsoun;

/* package */ final class ItemSetupRunnable implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    /* package */ ItemSetupRunnable(final AudioplayerActivity yourActivity, final AudioItem audioItem) {
        this.activity = yourActivity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is the loading dialog, dialog 2 shows the track info.
        this.activity.removeDialog(3);
        AudioplayerActivity.access$5300(this.activity);
        AudioplayerActivity.access$5500(this.activity);
        // Same fields as ItemInfoCallback with no track info: only title and file name come from
        // the item.
        this.activity.infoTitle = this.audioItem.title;
        this.activity.infoYear = "";
        this.activity.infoAlbum = "";
        this.activity.infoArtist = "";
        this.activity.infoComment = "";
        this.activity.infoFileName = this.audioItem.fileName;
        AudioplayerActivity.access$5100(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
