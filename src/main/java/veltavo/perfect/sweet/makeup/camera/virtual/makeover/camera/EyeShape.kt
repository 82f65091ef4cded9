package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

/**
 * Enum class representing different eye shapes and their priority ordering
 *
 */
enum class EyeShape(
    val shape: String,
    val priority: Int
) {
    /**
     * Priority runs 1 to 5 in declaration order. The shape field holds the display text.
     */
    HOODED("Hooded", 1),
    MONOLID("Monolid", 2),
    ROUND("Round", 3),
    DOWNTURNED("Downturned", 4),
    ALMOND("Almond", 5);
    
}
