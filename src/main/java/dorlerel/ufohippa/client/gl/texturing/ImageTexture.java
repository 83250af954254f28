/*
 * Holds a 2D texture whose pixels come from one of several sources: a ready buffer, an int array,
 * a BufferedImage, a generator or a named resource. Each constructor wraps its source in a
 * TextureLoader, which is not run until load(). load stores the result in textureInfo, and loadGl
 * later uploads it with mipmaps, so load has to be called before loadGl.
 */
package dorlerel.ufohippa.client.gl.texturing;

import com.sun.opengl.util.BufferUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import dorlerel.ufohippa.general.Logger;
import dorlerel.ufohippa.util.ImageUtil;

public class ImageTexture extends Texture {

	public enum Format {
		RGB(GL.GL_RGB),
		RGBA(GL.GL_RGBA),
		GRAYSCALE(GL.GL_LUMINANCE),
		ALPHA(GL.GL_ALPHA);
		
		/**
		 * This is passed as both the internal and the pixel format when the mipmaps are built.
		 */
		private final int glFormat;
		
		private Format(int glFormat) {
			this.glFormat = glFormat;
		}
	}
	
	/**
	 * Deferred source of the pixel data; running it is what load() does.
	 */
	private final TextureLoader loader;
	
	/**
	 * Null until load() runs, and also null after a resource fails to load.
	 */
	private TextureInfo textureInfo;
	
	private interface TextureLoader {
		TextureInfo load();
	}
	
	private static class TextureInfo {
		
		private final int width;
		
		private final int height;
		
		private final Format format;
		
		private final Buffer pixels;
		
		private TextureInfo(int width, int height, Format format, Buffer pixels) {
			this.width = width;
			this.height = height;
			this.format = format;
			this.pixels = pixels;			
		}
		
		// Converts the image to RGBA bytes, with the rows stored bottom to top
		public TextureInfo(BufferedImage image) {
			this.width = image.getWidth();
			this.height = image.getHeight();
			
			// getRGB returns one packed ARGB int per pixel, with the rows listed top to bottom.
			int rgbaData[] = new int[width * height];
			image.getRGB(0, 0, width, height, rgbaData, 0, width);
			
			ByteBuffer pixels = BufferUtil.newByteBuffer(width * height * 4);
			
			
			for (int y = 0; y < height; y++)
				for (int x = 0, pos = ((height - 1 - y) * width); x < width; x++, pos++) {
					pixels.put((byte) (rgbaData[pos] >> 16)); // Red
					pixels.put((byte) (rgbaData[pos] >>  8)); // Green
					pixels.put((byte) (rgbaData[pos]      )); // Blue
					// The top byte of the packed int is alpha, so it is written last to give RGBA
					// order.
					pixels.put((byte) (rgbaData[pos] >> 24)); // Alpha
				}
			
			pixels.flip();
			
			this.pixels = pixels;
			this.format = Format.RGBA;
		}
	}
	
	private ImageTexture(TextureLoader loader)	{
		super(Type.TYPE_2D);
		this.loader = loader;
	}
	
	public ImageTexture(final int width, final int height, final Format format, final Buffer pixels) {
		this(new TextureLoader() {
			@Override
			public TextureInfo load() {
				return new TextureInfo(width, height, format, pixels);
			}
		});
	}
	
	public ImageTexture(final int width, final int height, final Format format, final int data[]) {
		this(new TextureLoader() {
			@Override
			public TextureInfo load() {
				// The array is copied only when load runs, so changes made to data before then are
				// included.
				IntBuffer pixels = BufferUtil.newIntBuffer(data.length);
				pixels.put(data);
				pixels.flip();
				
				return new TextureInfo(width, height, format, pixels);
			}
		});
	}
	
	public ImageTexture(final BufferedImage image) {
		this(new TextureLoader() {
			@Override
			public TextureInfo load() {
				return new TextureInfo(image);
			}
		});
	}
	
	public ImageTexture(final ImageGenerator generator) {
		this(new TextureLoader() {
			@Override
			public TextureInfo load()	{
				return new TextureInfo(generator.getWidth(), generator.getHeight(),
					generator.getFormat(), generator.getPixels());
			}
		});
	}
	
	public ImageTexture(final String resourceName)	{
		this(new TextureLoader() {
			@Override
			public TextureInfo load()	{
				try {
					return new TextureInfo(ImageUtil.loadImageResource(resourceName));
				} catch (IOException e) {
					Logger.exception(e);
					
					return null;
				}
			}
		});
	}
	
	@Override
	public void load() {
		textureInfo = loader.load();
	}
	
	@Override
	public void loadGl(GL gl) {
		super.loadGl(gl);
		
		// super.loadGl must already have generated id, so that the mipmap upload targets this
		// texture.
		gl.glBindTexture(GL.GL_TEXTURE_2D, id);
		
		// Upload the pixels together with their mipmaps
		new GLU().gluBuild2DMipmaps(GL.GL_TEXTURE_2D, textureInfo.format.glFormat, textureInfo.width, textureInfo.height, textureInfo.format.glFormat, GL.GL_UNSIGNED_BYTE, textureInfo.pixels);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
	}
	
	/**
	 * Supplies the size, format and pixels lazily; CircleTexture and FlareTexture return one byte
	 * per pixel, size*size in all, for GRAYSCALE.
	 */
	public interface ImageGenerator {
		int getWidth();
		int getHeight();
		Format getFormat();
		
		Buffer getPixels();
	}
}
