package com.valrevia.plugin;

/** The points of the SDK's flow at which plugins are called. */
public enum PluginNode {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_RESTART, ON_DESTROY,
    BEFORE_EXIT, SET_GAME_ROLE, AFTER_LOGIN, REGIST_SUCCESS, BEFOER_CHANNEL_PAY
}
