/*
 * Builds a GeneratedValue annotation instance in code, fixing identity-column generation and
 * leaving the generator name null.
 */
package com.zaldevan.utils.codegen.annotation;

import java.lang.annotation.Annotation;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;

/**
 * Implementation of: javax.persistence.GeneratedValue
 * 
 */
public class GeneratedValueImpl implements GeneratedValue {

	@Override
	public GenerationType strategy() {
		return GenerationType.IDENTITY;
	}

	@Override
	public String generator() {
		return null;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		// Reporting GeneratedValue here lets annotation-type checks treat this object as that
		// annotation.
		return GeneratedValue.class;
	}
}
