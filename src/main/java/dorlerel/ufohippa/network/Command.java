/*
 * Base type for messages sent over the connection: each subclass reports its wire id and writes
 * its own payload, while toString builds a log line by reflection from the fields of the class
 * that directly extends Command.
 */
package dorlerel.ufohippa.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import dorlerel.ufohippa.general.Logger;

public abstract class Command {
	
	public abstract int getId();

	public abstract void serialize(DataOutputStream dos) throws NetworkProtocolException, IOException;
	
	@Override
	public String toString() {
		Class<?> clazz;
		// Walks up to the direct subclass of Command, so fields declared only in deeper subclasses
		// are not listed.
		for (clazz = this.getClass(); clazz.getSuperclass() != Command.class; clazz = clazz.getSuperclass())
			;
		
		final StringBuilder sb = new StringBuilder(clazz.getSimpleName());
		sb.append('{');
		boolean first = true;
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) == false) {
				try {
					if (!first)
						sb.append(", ");
					else
						first = false;
					
					sb.append(field.getName());
					sb.append('=');
					field.setAccessible(true);
					Object value = field.get(this);
					// Null prints as null and object arrays print as lists, e.g. [a, b].
					if (value == null)
						sb.append("null");
					else if (field.getType().isArray())
						sb.append(Arrays.asList((Object[])value));
					else
						sb.append(value);
				} catch (IllegalAccessException e) {
					Logger.exception(e);
				}
			}
		}
		sb.append('}');
		
		return sb.toString();
	}
}
