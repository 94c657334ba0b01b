/*
 * Empty base class whose only constructor calls the superclass constructor.
 */
package com.mivaro.babeshow.core.localalbum.model;

public class BaseModel {
	public BaseModel() {
		super();
	}
}
