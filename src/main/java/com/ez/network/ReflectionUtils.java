/*
 * Walks an object's class chain from the top down and collects each @HttpParam field as a wire
 * name with its current value. Values are read at call time, so later changes to a field show up
 * in the next call.
 */
package com.ez.network;

import com.ez.network.anotation.HttpParam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the @HttpParam fields of request and header objects.
 */
public class ReflectionUtils {

    /**
     * One annotated field: the name from @HttpParam and the field's value, which may be null.
     */
    public static class NameObjectParam {
        public String name;
        public Object object;

        public NameObjectParam(String name, Object object) {
            this.name = name;
            this.object = object;
        }
    }

    /**
     * Returns every @HttpParam field of the object's class and its superclasses, private fields
     * included. Superclass fields come first, so a subclass field of the same name is put last.
     * A null object gives an empty list.
     */
    public static List<NameObjectParam> convObjectToParams(Object obj) {
        List<NameObjectParam> result = new ArrayList<NameObjectParam>();
        if (obj == null) {
            return result;
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Stops before Object. Inserting at index 0 reverses the walk, so the list runs from the
        // top superclass to the concrete class; for example, BaseInfo's fields come before a
        // subclass's.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            // getDeclaredFields includes private and static fields but not inherited ones, which
            // is why every class in the chain is visited. Their order within one class is not
            // specified by the JVM.
            for (Field field : c.getDeclaredFields()) {
                HttpParam param = field.getAnnotation(HttpParam.class);
                if (param == null) {
                    continue;
                }
                try {
                    // Needed to read private fields such as BaseInfo.accessToken.
                    field.setAccessible(true);
                    result.add(new NameObjectParam(param.name(), field.get(obj)));
                } catch (IllegalAccessException | RuntimeException e) {
                    // A field that cannot be read is skipped, and the remaining fields are still
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
