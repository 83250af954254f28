/*
 * Shared binary encodings used by the command classes: a Vector2 is two floats, a ColorRGB three
 * floats, and a nullable string a boolean flag followed by the string only when the flag is true.
 */
package dorlerel.ufohippa.network.commands;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dorlerel.ufohippa.game.util.ColorRGB;
import dorlerel.ufohippa.game.util.Vector2;

/** Holds serialization methods for classes like Vector2 etc */
public final class UtilIO {
	private UtilIO() {}

	public static void writeVector2(DataOutputStream dos, Vector2 v) throws IOException {
		dos.writeFloat(v.x);
		dos.writeFloat(v.y);
	}

	public static Vector2 readVector2(DataInputStream dis) throws IOException {
		// Java evaluates arguments left to right, so the reads match the write order, x then y.
		return new Vector2(dis.readFloat(), dis.readFloat());
	}

	public static void writeColorRGB(DataOutputStream dos, ColorRGB colorRGB) throws IOException {
		dos.writeFloat(colorRGB.getRed());
		dos.writeFloat(colorRGB.getGreen());
		dos.writeFloat(colorRGB.getBlue());
	}

	public static ColorRGB readColorRGB(DataInputStream dis) throws IOException {
		return new ColorRGB(dis.readFloat(), dis.readFloat(), dis.readFloat());
	}

	public static void writeNullableString(DataOutputStream dos, String value) throws IOException {
		if (value == null)
			dos.writeBoolean(false);
		else {
			dos.writeBoolean(true);
			dos.writeUTF(value);
		}
	}

	public static String readNullableString(DataInputStream dis) throws IOException {
		final boolean notNull = dis.readBoolean();
		// A false flag yields null with nothing further read, so null costs one byte.
		return (notNull) ? dis.readUTF() : null;
	}
}
