/*
 * Declares one suspending operation and one plain operation, each taking an optional owner.
 */
package cy

public interface a_2 {
    public suspend fun a(owner: Any?)
    public fun b(owner: Any?)
}
