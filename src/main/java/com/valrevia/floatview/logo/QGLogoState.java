package com.valrevia.floatview.logo;

/**
 * Positions of the floating logo, per side: hidden, docked, open.
 */
public enum QGLogoState {

    LOGO_LEFT_HIDE,		//向左隐藏状态
    LOGO_LEFT_EDGE,		//贴向左侧边
    LOGO_LEFT_OPEN,		//向左打开状态
    LOGO_RIGHT_HIDE,	//向右隐藏状态
    LOGO_RIGHT_EDGE,	//贴向右侧边
    LOGO_RIGHT_OPEN,	//向右打开状态
    LOGO_MOVING,	//移动过程中
    LOGO_UNDEFINE	//未定义
}
