/*
 * Hit-test contract: contains tests a point, and getState returns the hit's code.
 */
package com.syterix;

interface Clickable {
	int getState();
	boolean contains(int x, int y);
}
