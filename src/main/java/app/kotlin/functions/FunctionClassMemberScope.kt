/*
 * Supplies the given functions for a function class scope: the override h returns one descriptor
 * from FunctionDescriptorFactory, with the suspend flag true only for the SuspendFunction kind,
 * and an empty list for every other kind.
 */
package app.kotlin.functions

import app.functional.CacheFactory
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.b_2
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope

internal class FunctionClassMemberScope(storageManager: CacheFactory, containingClass: FunctionClassDescriptor) : GivenFunctionsMemberScope(storageManager, containingClass) {

    override fun h(): List<b_2> =
        when ((k() as FunctionClassDescriptor).L0()) {
            FunctionClassDescriptor.Kind.Function -> listOf(FunctionDescriptorFactory.create(k() as FunctionClassDescriptor, false))
            FunctionClassDescriptor.Kind.SuspendFunction -> listOf(FunctionDescriptorFactory.create(k() as FunctionClassDescriptor, true))
            else -> emptyList()
        }
}
