// Stand-in for the app's backend, for tests and the start: plain solid-colour placeholder images (no artwork).
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Banners, special covers, editor pictures, font previews and the splash: one colour each. */
public class Images {

	private static final Map<String, byte[]> cache = new HashMap<String, byte[]>();

	public static synchronized byte[] png(String color, int width, int height) throws IOException {
		String key = color + "/" + width + "x" + height;
		byte[] b = cache.get(key);
		if (b == null) {
			b = encode(color, width, height, "png");
			cache.put(key, b);
		}
		return b;
	}

	static byte[] encode(String color, int width, int height, String format) throws IOException {
		Color c;
		try {
			c = Color.decode(color);
		} catch (RuntimeException e) {
			c = Color.GRAY;
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = c.getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** A colour made from any text, for things the data gives no colour. */
	public static String colorOf(String text) {
		int h = text == null ? 0 : text.hashCode();
		int r = 80 + (h & 0x7f);
		int g = 80 + ((h >> 8) & 0x7f);
		int b = 80 + ((h >> 16) & 0x7f);
		return String.format("#%02x%02x%02x", r, g, b);
	}
}
