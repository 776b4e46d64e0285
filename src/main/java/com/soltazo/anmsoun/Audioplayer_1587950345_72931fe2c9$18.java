package com.soltazo.anmsoun;

final class Audioplayer_1587950345_72931fe2c9$18 implements Runnable {
					final Audioplayer_1587950345_72931fe2c9 outer;
					final AudioItem item;
					Audioplayer_1587950345_72931fe2c9$18(Audioplayer_1587950345_72931fe2c9 outer, AudioItem item) {
						this.outer = outer;
						this.item = item;
					}

					@Override
					public final void run() {
						outer.removeDialog(3);
						Audioplayer_1587950345_72931fe2c9.access$5300(outer);
						Audioplayer_1587950345_72931fe2c9.access$5500(outer);
						outer.trackTitle = item.title;
						outer.trackArtist = "";
						outer.trackAlbum = "";
						outer.trackYear = "";
						outer.trackComment = "";
						outer.trackPath = item.path;
						Audioplayer_1587950345_72931fe2c9.access$5100(outer);
						outer.trackInfoReady = true;
						outer.showDialog(2);

					}
				}
