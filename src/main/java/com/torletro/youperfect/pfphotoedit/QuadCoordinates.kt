package com.torletro.youperfect.pfphotoedit

fun textureCoordinates(width: Int, height: Int): FloatArray = calculateTextureCoordinates(width, height)

fun vertexCoordinates(width: Int, height: Int): FloatArray = calculateVertexCoordinates(width, height)

// Texture coordinates of the two triangles of the quad, extended on the longer side
fun calculateTextureCoordinates(width: Int, height: Int): FloatArray {
    var smallX = 0f
    var smallY = 0f
    var largeX = 1f
    var largeY = 1f

    if (width > height) {
        val ratio = (width.toFloat() / height - 1) / 2
        largeX += ratio
        smallX -= ratio
    } else {
        val ratio = (height.toFloat() / width - 1) / 2
        largeY += ratio
        smallY -= ratio
    }

    // Pair i matches vertex i from calculateVertexCoordinates; the top-left vertex gets smallY, so
    // v grows downward.
    return floatArrayOf(
        smallX, smallY,
        smallX, largeY,
        largeX, largeY,
        smallX, smallY,
        largeX, largeY,
        largeX, smallY
    )
}

// Vertex positions of the two triangles of the quad, scaled by the aspect ratio
fun calculateVertexCoordinates(width: Int, height: Int): FloatArray {
    var largeX = 1f
    var largeY = 1f

    // A zero height or width makes this float division non-finite instead of throwing.
    if (width > height) {
        // e.g. 1920x1080 gives x in ±1.778 and y in ±1.
        largeX = width.toFloat() / height
    } else {
        largeY = height.toFloat() / width
    }

    return floatArrayOf(
        -largeX, largeY, 0f,
        -largeX, -largeY, 0f,
        largeX, -largeY, 0f,
        -largeX, largeY, 0f,
        largeX, -largeY, 0f,
        largeX, largeY, 0f
    )
}
