/*
 * Builds an Id annotation instance in code; its only member reports Id as the annotation type.
 */
package com.zaldevan.utils.codegen.annotation;

import java.lang.annotation.Annotation;

import javax.persistence.Id;

/**
 * Implementation of: javax.persistence.Id
 * 
 */
public class IdImpl implements Id {

	@Override
	public Class<? extends Annotation> annotationType() {
		return Id.class;
	}
}
