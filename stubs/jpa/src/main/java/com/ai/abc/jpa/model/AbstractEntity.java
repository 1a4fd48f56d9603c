/*
 * Stand-in for the maker's JPA library, which can't be had here: the mapped superclass that the
 * entities of a component with extendsAbstractEntity extend.
 */
package com.ai.abc.jpa.model;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AbstractEntity {
}
