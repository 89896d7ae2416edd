package VelreLia.Main;

import android.graphics.Bitmap;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's LEGACY bitmaps copy only 4-byte pixels; a device also copies RGB_565 ones into a ShortBuffer, as
 * Main.DoStartUp does with the loading tile. This adds that copy and leaves the rest to the legacy shadow.
 */
@Implements(Bitmap.class)
public class ShadowPixelBitmap extends ShadowLegacyBitmap {
	@Override
	@Implementation
	protected void copyPixelsToBuffer(Buffer dst) {
		if (!(dst instanceof ShortBuffer)) {
			super.copyPixelsToBuffer(dst);
			return;
		}
		ShortBuffer s = (ShortBuffer) dst;
		for (int y = 0; y < getHeight(); y++)
			for (int x = 0; x < getWidth(); x++) {
				int c = getPixel(x, y);
				s.put((short) (((c >> 8) & 0xF800) | ((c >> 5) & 0x07E0) | ((c >> 3) & 0x001F)));
			}
	}
}
