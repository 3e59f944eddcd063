package com.heytap.smarthome.api.autoscan.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on hidden and OEM members: fields and methods are looked up through the class chain,
 * and any failure gives null.
 */
public class ReflectHelp {

    public static Object getFieldValue(Object obj, String fieldName) {
        return obj == null ? null : getFieldValue(obj.getClass(), obj, fieldName);
    }

    /** With a null obj, reads a static field of clazz. */
    public static Object getFieldValue(Class<?> clazz, Object obj, String fieldName) {
        // Walks up the superclasses because getDeclaredField sees only fields that this exact
        // class declares.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Throwable e) {
                // Any other failure, such as a refused access, ends the search with null without
                // trying the superclasses.
                return null;
            }
        }
        return null;
    }

    public static Object invoke(Object obj, String methodName) {
        // Without parameter types, only a method that takes no arguments is found.
        return invoke(obj, methodName, new Class[0], new Object[0]);
    }

    public static Object invoke(Object obj, String methodName, Class<?>[] types, Object[] args) {
        if (obj == null) {
            return null;
        }
        try {
            // The search starts at the runtime class, so private methods declared in a superclass
            // are found too.
            Method method = getMethod(obj.getClass(), methodName, types);
            return method == null ? null : method.invoke(obj, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Method getMethod(Class<?> clazz, String methodName, Class<?>[] types) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
