package com.torletro.youperfect.pfphotoedit

/**
 * One point of a brush stroke, in image pixels, with the brush it was drawn with.
 */
class StrokePoint(val x: Short, val y: Short, val brush: BrushParams)
