/*
 * Robolectric shadow for ImageDecoder that lets a picture be decoded from a file descriptor by
 * passing the file on to the stream-based native decoder of ShadowImageDecoder.
 */
package com.melsatra.settings;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Host part for saving a picture to the gallery: on SDK 35 ImageDecoder opens a file through
 * nCreate(fd, length, ...), which Robolectric's legacy ImageDecoder shadow lacks; the file is handed to
 * the shadow's stream variant.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoderShadow extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        // The length is not used: the descriptor is read as a stream with a 16 KiB buffer until it
        // ends.
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
