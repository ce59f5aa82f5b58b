/*
 * Class with no fields or methods beyond its implicit default constructor.
 */
package com.mideto;

public class EmptyHolder {
}
