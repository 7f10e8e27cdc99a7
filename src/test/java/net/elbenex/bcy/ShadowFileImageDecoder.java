package net.elbenex.bcy;

import android.graphics.ImageDecoder;
import android.os.Build;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

/**
 * The host's part for ImageView.setImageURI(file://...): Robolectric's ImageDecoder shadow decodes streams but no file
 * descriptor, and Android 12 and later open a file through nCreate(fd, length, ...), which then gives no decoder. This
 * reads the file descriptor as a stream, as the shadow's stream decoder does. Native graphics keep their own decoder.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, shadowPicker = ShadowFileImageDecoder.Picker.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

	@Implementation(minSdk = Build.VERSION_CODES.S)
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source src) throws IOException {
		return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
	}

	public static final class Picker extends GraphicsShadowPicker<Object> {
		public Picker() {
			super(ShadowFileImageDecoder.class, ShadowNativeImageDecoder.class);
		}
	}
}
