/*
 * Declares a final class with no members, so it holds no constants.
 */
package com.torletro.beautycircle.controller.activity;

public final class ActivityConstants {}
