/*
 * Passes one AudioItem's fetch result to the activity's static onTrackResult together with that
 * item, and records some error messages in lookupError.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587950345_72931fe2c9_ResultCallback implements Fetcher.ResultCallback {
						final Audioplayer_1587950345_72931fe2c9 outer;
						final AudioItem item;
						Audioplayer_1587950345_72931fe2c9_ResultCallback(Audioplayer_1587950345_72931fe2c9 outer, AudioItem item) {
							this.outer = outer;
							this.item = item;
						}

						@Override
						public final void onResult(TrackResult trackResult) {
							// Sends the item captured at construction along with the result.
							Audioplayer_1587950345_72931fe2c9.onTrackResult(outer, item, trackResult);
						}

						@Override
						public final void onError(String message, int code) {
							// Only the codes -3 and -1 change lookupError; every other
							// error is dropped.
							if (code == -3 || code == -1) {
								outer.lookupError = message;
							}
						}

}
