package com.torletro.youperfect.widgetpool.textbubble.submenu;

import androidx.fragment.app.Fragment;

/**
 * The text bubble's sub menu (font, colour, style) the layer editor shows in its text option bar,
 * beside the effect and sticker sub menus.
 */
public class TextSubMenu extends Fragment {
}
