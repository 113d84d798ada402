package com.jalrinor.baseapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the request parameter that a request object's field is sent as.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldName {
	/**
	 * RUNTIME retention keeps this name readable by reflection while the app runs.
	 */
	String parameter();
}
