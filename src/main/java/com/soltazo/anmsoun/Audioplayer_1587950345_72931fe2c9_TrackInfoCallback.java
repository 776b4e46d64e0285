/*
 * Applies the track details found for one AudioItem to the activity's fields and replaces dialog 3
 * with dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587950345_72931fe2c9_TrackInfoCallback implements TrackInfoCallback {
					final Audioplayer_1587950345_72931fe2c9 outer;
					final AudioItem item;
					Audioplayer_1587950345_72931fe2c9_TrackInfoCallback(Audioplayer_1587950345_72931fe2c9 outer, AudioItem item) {
						this.outer = outer;
						this.item = item;
					}

					@Override
					public final void onTrackInfo(TrackInfo info) {
						outer.removeDialog(3);
						// Resets track info first. The fields are then written and applied by
						// updateTrackInfo.
						Audioplayer_1587950345_72931fe2c9.resetTrackInfo(outer);
						outer.trackTitle = item.title;
						// With no info, artist, album and year are blanked rather than keeping
						// values from an earlier track. Title and path always come from the item.
						if (info != null) {
							outer.trackArtist = info.artist;
							outer.trackAlbum = info.album;
							outer.trackYear = info.year;
						} else {
							outer.trackArtist = "";
							outer.trackAlbum = "";
							outer.trackYear = "";
						}
						// Blank on every call, since neither the item nor the info supplies a
						// comment here.
						outer.trackComment = "";
						outer.trackPath = item.path;
						Audioplayer_1587950345_72931fe2c9.updateTrackInfo(outer);
						// Set before dialog 2 is shown, which happens on every call.
						outer.trackInfoReady = true;
						// Prepares the dialog only after the fields are applied and the flag is
						// set.
						Audioplayer_1587950345_72931fe2c9.prepareTrackInfoDialog(outer);
						outer.showDialog(2);
					}
				}
