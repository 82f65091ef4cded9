package com.torletro.youperfect.pfphotoedit.datastruct;

/** The corners of a selected layer where the control frame puts its handle icons. */
public enum IconPosition {
    /** left top: delete */
    LT,
    /** right top: flip */
    RT,
    /** left bottom: resize to the original ratio */
    LB,
    /** right bottom: rotate and scale */
    RB
}
