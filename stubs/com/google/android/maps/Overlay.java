/*
 * Stand-in for Google Maps v1 (a map renderer, not rebuilt): a layer drawn over the map.
 */
package com.google.android.maps;

public abstract class Overlay {
}
