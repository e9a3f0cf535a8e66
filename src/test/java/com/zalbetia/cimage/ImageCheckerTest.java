package com.zalbetia.cimage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The custom-skin builder picks the candidate strip's colour by this 3x3 image type. */
public class ImageCheckerTest {

    @Test
    public void lightnessPicksTheRowBrightFirstAndBusynessTheColumn() {
        assertEquals(1, ImageChecker.bucketIndex(0.9f, 0.1f));
        assertEquals(4, ImageChecker.bucketIndex(0.5f, 0.1f));
        assertEquals(5, ImageChecker.bucketIndex(0.5f, 0.5f));
        assertEquals(9, ImageChecker.bucketIndex(0.1f, 0.9f));
    }
}
