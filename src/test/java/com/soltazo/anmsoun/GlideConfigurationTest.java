/*
 * Checks that the Glide instance built for the application decodes in ARGB_8888, reading the field
 * by reflection. It then checks that Audioplayer_Activity, started through ScreenDriver with the
 * audio cache bound, shows its artwork.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideAppliesTheManifestModuleAndAScreenShowsItsArtwork() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // private in Glide 3; its default would be PREFER_RGB_565
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));

        // The cache is bound first, as every screen test here does before starting a screen.
        ScreenDriver.bindAudioCache();
        assertNotNull(ScreenDriver.artworkShown(
                ScreenDriver.start(new Intent(RuntimeEnvironment.getApplication(), Audioplayer_Activity.class)).get()));
    }
}
