/*
 * Declares an empty public class with no fields or methods.
 */
package com.quavafen;

public class Reserved {
}
