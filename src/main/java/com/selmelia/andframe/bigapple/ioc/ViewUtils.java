package com.selmelia.andframe.bigapple.ioc;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Annotation injection: fills the {@link InjectView} fields of an object from a view tree, and
 * the {@link InjectParamThis} fields with new instances built on a context.
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /**
     * Fills every {@link InjectView} field of target (declared in its class or a superclass)
     * with the view of that id under view. A field whose id is not found keeps its value.
     */
    public static void inject(Object target, View view) {
        if (target == null || view == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            injectViews(target, c, view);
        }
    }

    /**
     * Fills the {@link InjectView} fields declared in clazz, looking each id up under root.
     */
    static void injectViews(Object target, Class<?> clazz, View root) {
        for (Field field : clazz.getDeclaredFields()) {
            InjectView injectView = field.getAnnotation(InjectView.class);
            if (injectView == null) {
                continue;
            }
            View child = root.findViewById(injectView.value());
            if (child == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, child);
            } catch (Exception e) {
                Log.e(TAG, "注解[InjectView]注入异常，字段：" + field.getName(), e);
            }
        }
    }

    /**
     * Fills the {@link InjectParamThis} fields declared in clazz with instances of the named type
     * built by its (Context) constructor. On failure the error is logged and the field stays
     * unset.
     */
    static void injectParams(Object target, Class<?> clazz, Context context) {
        for (Field field : clazz.getDeclaredFields()) {
            InjectParamThis param = field.getAnnotation(InjectParamThis.class);
            if (param == null) {
                continue;
            }
            try {
                Constructor<?> constructor = param.value().getConstructor(Context.class);
                field.setAccessible(true);
                field.set(target, constructor.newInstance(context));
            } catch (Exception e) {
                Log.e(TAG, "注解[InjectParamThis]注入异常，字段：" + field.getName(), e);
            }
        }
    }

    /**
     * Injects the fields of an activity-like target: views from root and context-built objects,
     * for every class from the target's own up to (not including) stopClass.
     */
    public static void injectAll(Object target, View root, Context context, Class<?> stopClass) {
        for (Class<?> c = target.getClass(); c != null && c != stopClass && c != Object.class; c = c.getSuperclass()) {
            if (root != null) {
                injectViews(target, c, root);
            }
            injectParams(target, c, context);
        }
    }
}
