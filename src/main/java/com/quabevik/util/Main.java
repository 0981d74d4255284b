/*
 * Entry point with an empty body; running it does nothing.
 */
package com.quabevik.util;

public class Main {
	public static void main(String[] args) {
	}
}
