package com.selmelia.andframe.bigapple.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be filled with a new instance of the given type, made through its public
 * constructor taking a {@link android.content.Context}, with the owning activity as that context.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectParamThis {

    /** 要创建的类型，须有 (Context) 构造方法 */
    Class<?> value();
}
