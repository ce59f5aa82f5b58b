/*
 * Final class that declares no fields, methods or constructors.
 */
package com.mideto;

public final class EmptyPlaceholder {

}
