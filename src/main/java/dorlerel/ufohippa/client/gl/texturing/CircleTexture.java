/*
 * Builds a square grayscale texture whose brightness grows with distance from the centre. The
 * centre is 0 and the corners are 255. The pixels are computed only when the loader asks the
 * generator for them.
 */
package dorlerel.ufohippa.client.gl.texturing;

import com.sun.opengl.util.BufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CircleTexture extends ImageTexture {

	public CircleTexture(final int size) {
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
				
				for (int y = 0; y < size; y++)
				for (int x = 0; x < size; x++) {
					double relX = (x - radius) / radius;
					double relY = (y - radius) / radius;
					
					// Scale so that the corners reach a distance of 1
					relX /= Math.sqrt(2.0);
					// With size 5 the radius is 2, so pixel x=4, y=2 gives relX 1 and relY 0.
					// Dividing by the root of two gives a distance of about 0.707, which is stored
					// as 180.
					relY /= Math.sqrt(2.0);
					
					double alpha = Math.sqrt((relX * relX) + (relY * relY));
					pixels.put((byte)(alpha * 255.0));
				}
				
				pixels.flip();
				
				return pixels;
			}
		});
	}
}
