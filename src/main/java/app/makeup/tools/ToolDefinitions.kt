/*
 * Defines the fixed, ordered list of six tools, each with an id, string and icon resources and a
 * slider maximum.
 */
package app.makeup.tools

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

/**
 * Only tool 1 starts selected. Tools 1 to 5 run their slider from 0 to 220, while tool 6 stops at
 * 99, since every minimum keeps the default 0.
 */
val defaultTools = listOf(
        Tool(
            toolId = 1,
            name = R.string.Body_Tuner_Enhancer,
            imageResource = R.drawable.btn_gp_adjust_body_enhancer_n,
            selected = true,
            seekBarProgressMax = 220
        ),
        Tool(
            toolId = 2,
            name = R.string.Body_Tuner_Slim,
            imageResource = R.drawable.btn_gp_adjust_body_slim_n,
            seekBarProgressMax = 220
        ),
        Tool(
            toolId = 3,
            name = R.string.body_tuner_waist,
            imageResource = R.drawable.btn_gp_adjust_body_waist_n,
            seekBarProgressMax = 220
        ),
        Tool(
            toolId = 4,
            name = R.string.body_tuner_arm,
            imageResource = R.drawable.btn_gp_adjust_body_arms_n,
            seekBarProgressMax = 220
        ),
        Tool(
            toolId = 5,
            name = R.string.body_tuner_leg,
            imageResource = R.drawable.btn_gp_adjust_body_leg_n,
            seekBarProgressMax = 220
        ),
        Tool(
            toolId = 6,
            name = R.string.body_tuner_protect_title,
            imageResource = R.drawable.btn_gp_adjust_body_protect_n,
            seekBarProgressMax = 99
        ),
    )
