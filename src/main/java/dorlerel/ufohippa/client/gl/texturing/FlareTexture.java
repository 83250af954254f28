/*
 * Builds a square grayscale glow that falls off smoothly from a bright centre. It uses exp of
 * minus the squared distance and rescales that so the value reaches zero at distance 1. Pixels
 * beyond that distance, including the corners, are clamped to 0.
 */
package dorlerel.ufohippa.client.gl.texturing;

import com.sun.opengl.util.BufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FlareTexture extends ImageTexture {

	public FlareTexture(final int size) {
		super(new ImageGenerator() {

			@Override
			public int getWidth() {
				return size;
			}

			@Override
			public int getHeight() {
				return size;
			}

			@Override
			public Format getFormat() {
				return Format.GRAYSCALE;
			}

			@Override
			public Buffer getPixels() {
				
				ByteBuffer pixels = BufferUtil.newByteBuffer(size * size);
				
				double radius = (size - 1) / 2.0;
				
				// Falloff value at a distance of 1, mapped to zero below
				double edge = Math.exp(-1.0);
				
				for (int y = 0; y < size; y++)
				for (int x = 0; x < size; x++) {
					double relX = (x - radius) / radius;
					double relY = (y - radius) / radius;
					
					double alpha = Math.exp(-((relX * relX) + (relY * relY)));
					// With size 5, pixel x=3, y=2 is at distance 0.5: exp(-0.25) is about 0.779,
					// and after subtracting 0.368 and dividing by 0.632 it is about 0.650, stored
					// as 165.
					alpha = Math.max(0.0, (alpha - edge) / (1.0 - edge));
					pixels.put((byte)(alpha * 255.0));
				}
				
				pixels.flip();
				
				return pixels;
			}
		});
	}
}
