/*
 * Pairs a brush radius, stored as Short, with a Float sharpness.
 */
package com.torletro.youperfect.pfphotoedit

class BrushParams(val radius: Short, val sharpness: Float)
