package com.melrizo.player.view.display;

import com.melrizo.player.view.base.BasePlayerFragment;

/**
 * The player of a display's playlist, slide after slide.
 */
public class DisplayFragment extends BasePlayerFragment {
}
