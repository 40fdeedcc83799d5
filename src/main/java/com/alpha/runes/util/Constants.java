package com.alpha.runes.util;

public class Constants {
    /** "js" once the loader says the game runs its speed through the H5/JS path. */
    public static String platForm = "";
    /** Theme colour as hex digits without '#'. */
    public static String theme = "3176ff";
}
