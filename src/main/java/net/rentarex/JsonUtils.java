/*
 * Turns JSON text into objects with Gson, applying a nullability rule taken from the @Required
 * annotation. Each fromJson call builds a fresh GsonBuilder and registers a NullableChecker
 * through NullableChecker.apply. Under that checker, a field counts as nullable unless it carries
 * @Required with nullable() false. If registering the checker throws, the error goes to
 * ErrorReporter and parsing continues with a plain builder. toJson2 serializes with a default Gson
 * that has no checker.
 */
package net.rentarex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.NullableChecker;
import com.google.gson.annotations.Required;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import app.util2.ErrorReporter;

public class JsonUtils {
    /**
     * The Class overload is used by HttpClient when a PendingRequest names a response class.
     */
    public static <V> V fromJson(String s, Class<V> c) {
        GsonBuilder builder = new GsonBuilder();
        try {
            NullableChecker.apply(builder, new NullableChecker() {
                @Override
                public boolean fieldIsNullable(Field field) {
                    Required annotation = field.getAnnotation(Required.class);
                    return annotation == null || annotation.nullable();
                }
            });
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }

        Gson gson = builder.create();

        return gson.fromJson(s, c);
    }

    /**
     * The Type overload serves generic targets, which a plain Class cannot describe.
     */
    public static <V> V fromJson(String s, Type type) {
        GsonBuilder builder = new GsonBuilder();
        try {
            NullableChecker.apply(builder, new NullableChecker() {
                @Override
                public boolean fieldIsNullable(Field field) {
                    Required annotation = field.getAnnotation(Required.class);
                    return annotation == null || annotation.nullable();
                }
            });
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }

        Gson gson = builder.create();

        return gson.fromJson(s, type);
    }

    public static String toJson2(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }
}
