/*
 * Opens dialog 2 when no details were found, filling only the title and path from the item and
 * blanking artist, album, year and comment.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587950345_72931fe2c9_ShowTrackInfoRunnable implements Runnable {
					final Audioplayer_1587950345_72931fe2c9 outer;
					final AudioItem item;
					Audioplayer_1587950345_72931fe2c9_ShowTrackInfoRunnable(Audioplayer_1587950345_72931fe2c9 outer, AudioItem item) {
						this.outer = outer;
						this.item = item;
					}

					@Override
					public final void run() {
						outer.removeDialog(3);
						Audioplayer_1587950345_72931fe2c9.resetTrackInfo(outer);
						// prepareTrackInfoDialog runs before the fields are set here, whereas the
						// info callback calls it after updateTrackInfo.
						Audioplayer_1587950345_72931fe2c9.prepareTrackInfoDialog(outer);
						outer.trackTitle = item.title;
						outer.trackArtist = "";
						outer.trackAlbum = "";
						outer.trackYear = "";
						outer.trackComment = "";
						outer.trackPath = item.path;
						Audioplayer_1587950345_72931fe2c9.updateTrackInfo(outer);
						outer.trackInfoReady = true;
						outer.showDialog(2);

					}
				}
