/*
 * Reflection helpers that collect the fields declared by a class and its superclasses, stopping
 * before Object, and find one of them by name.
 */
package net.lorronix.android.irplus.reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldLookup {

	/**
	 * Returns the first field with that name, made accessible, searching the class before its
	 * superclasses; returns null if none matches.
	 */
	public static Field findField(Class<?> clazz, String name) {
		Field field = null;
		for (Field f : getAllFields(clazz)) {
			if (f.getName().equals(name)) {
				field = f;
				field.setAccessible(true);
				break;
			}
		}
		return field;
	}
    
    public static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        fields.addAll(Arrays.asList(type.getDeclaredFields()));
        Class<?> superClass = type.getSuperclass();
        while (superClass != null && superClass != Object.class) {
			fields.addAll(Arrays.asList(superClass.getDeclaredFields()));
            superClass = superClass.getSuperclass();
        }
        return fields;
    }
}
