package com.google.gson;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the maker's Gson extension, which let a GsonBuilder reject objects whose
 * non-nullable fields stay null after parsing. apply() installs the same check on a stock
 * GsonBuilder as a TypeAdapterFactory.
 */
public abstract class NullableChecker {

    public abstract boolean fieldIsNullable(Field field);

    public static GsonBuilder apply(GsonBuilder builder, final NullableChecker checker) {
        return builder.registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                final Class<? super T> raw = type.getRawType();
                if (raw.isPrimitive() || raw.isArray() || raw.getName().startsWith("java.")) {
                    return delegate;
                }
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        delegate.write(out, value);
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        T value = delegate.read(in);
                        if (value != null) {
                            check(value, raw, checker);
                        }
                        return value;
                    }
                };
            }
        });
    }

    static void check(Object value, Class<?> type, NullableChecker checker) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()
                        || checker.fieldIsNullable(field)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(value) == null) {
                        throw new JsonParseException("missing required field " + field.getName());
                    }
                } catch (IllegalAccessException e) {
                    throw new JsonParseException(e);
                }
            }
        }
    }
}
