/*
 * Abstract base that adds no members; subclasses take on TypedInterface's contract.
 */
package com.mideto;

public abstract class AbstractDataSource implements TypedInterface {}
