/*
 * Passes a lookup's result for one item on to the player.
 */
package com.soltazo.anmsoun;

final class TrackResultCallback implements Fetcher.ResultCallback {
    private final AudioItem item;
    private final AudioplayerActivity player;
    
    TrackResultCallback(AudioplayerActivity player,
    		                AudioItem item) {
    	this.player = player;
    	this.item = item;
    }
    
    @Override
    public final void onResult(TrackResult result) {
    	player.handleTrackResult(item, result);
    }
    
    @Override
    public final void onError(String message, int errorCode) {
    	// Only error codes -3 and -1 store their message on the player. Any other error is dropped
    	// without effect.
    	if (errorCode == -3 || errorCode == -1) {
            player.lookupErrorMessage = message;
    	}
    }
}
