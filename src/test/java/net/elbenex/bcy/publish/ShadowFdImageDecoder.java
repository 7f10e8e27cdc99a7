package net.elbenex.bcy.publish;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The host's part for ImageView.setImageURI(file://...) on SDK 35: Robolectric 4.18's ImageDecoder shadow has no
 * nCreate(FileDescriptor, long, boolean, Source), the form SDK 35 decodes a file URI with, so the decoder came back
 * null. This reads the descriptor through the stream form the shadow already has.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFdImageDecoder extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source source) throws IOException {
		return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
	}
}
