package dorlerel.ufohippa.client.gl;

import javax.media.opengl.GL;

import dorlerel.ufohippa.game.util.ColorRGB;

public class PhongMaterial extends Material {

	private final ColorRGB color;
	private final ColorRGB specular;
	private final float shininess;

	public PhongMaterial(ColorRGB color, ColorRGB specular, float shininess) {
		this.color = color;
		this.specular = specular;
		this.shininess = shininess;
	}

	@Override
	public void apply(GL gl) {
		// Specular and shininess are set for both faces, so back faces are lit the same way.
		UtilGL.applyColor(gl, color);
		// GL reads four components for the specular colour: red, green, blue and an opaque alpha.
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, new float[]{specular.getRed(), specular.getGreen(), specular.getBlue(), 1}, 0);
		gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, shininess);
	}

}
