/*
 * Holds one earring's settings as public mutable fields with fixed defaults. Copy overwrites every
 * field from another instance and leaves this one unchanged when the source is null.
 */
package com.pf.makeupcam.camera;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * ProGuard keeps this class and its members under their declared names.
 */
@Keep
@KeepClassMembers
public final class EarringObjectSettings
{
	public boolean is_valid = false;

	public float mass = 1.0f;
	public float length= 1.0f;
	public float radius_x = 0.0f;
	public float radius_y = 0.0f;
	public float radius_z = 0.0f;
	public float rotation = 0.0f;
	public float damping = 0.0f;

	/**
	 * Defaults to -1, which no array index can equal.
	 */
	public int parent_index = -1;
	public float base_x = 0.0f;
	public float base_y = 0.0f;
	public float base_z = 0.0f;

	public void Copy(final EarringObjectSettings src) {
		if (src == null) {
			return;
		}

		is_valid = src.is_valid;

		mass = src.mass;
		length = src.length;
		radius_x = src.radius_x;
		radius_y = src.radius_y;
		radius_z = src.radius_z;
		rotation = src.rotation;
		damping = src.damping;

		parent_index = src.parent_index;
		base_x = src.base_x;
		base_y = src.base_y;
		base_z = src.base_z;
	}
}
