package com.valrevia.floatview.content;

/**
 * States of the side content panel next to the float logo.
 */
public enum QGContentState {
    LEFT_SHOW,
    RIGHT_SHOW,
    LEFT_HIDE,
    RIGHT_HIDE,
    ANIM_LEFT_SHOWING,
    ANIM_RIGHT_SHOWING,
    ANIM_LEFT_HIDDEN,
    ANIM_RIGHT_HIDDEN
}
