package com.selmelia.andframe.bigapple.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be filled with the view of the given id, found in the content view of an
 * {@link com.selmelia.andframe.bigapple.ioc.app.AnActivity} or in the view given to
 * {@link ViewUtils#inject(Object, android.view.View)}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

    /** 视图id，如 R.id.xxx */
    int value();
}
