/*
 * Checks that an image's height is scaled from the width and height in its URL, and falls back to
 * wrap-content when the height is missing.
 */
package com.dralevo.live.util;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeUtilsTest {

    @Test
    public void scalesHeightByTheUrlsRatioOrWrapsWithoutIt() {
        // The URL gives 600x400 with an "&amp;" separator; the ratio 400/600 applied to width 300
        // gives 200.
        ImageSizeUtils.ImageSize size = ImageSizeUtils.calculateImageSize("http://h/a.png?w=600&amp;h=400", 300);
        assertEquals(300, size.width);
        assertEquals(200, size.height);
        // With no height in the URL the ratio is unknown, so the height wraps its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT,
                ImageSizeUtils.calculateImageSize("http://h/a.png?w=600", 300).height);
    }
}
