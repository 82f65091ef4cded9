package com.torletro.beautycircle.controller.activity;

/**
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
public final class Placeholder {
}
