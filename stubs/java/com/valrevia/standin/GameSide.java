/*
 * Stand-in record of the game's native side (see stubs/native/game.c): every call the Java side makes into
 * libgame (FinishedToClient, returnBaiduText) is appended here, as "name result data".
 */
package com.valrevia.standin;

import java.util.ArrayList;
import java.util.List;

public final class GameSide {

    private static final List<String> calls = new ArrayList<>();

    public static synchronized void received(String name, int result, String data) {
        calls.add(name + " " + result + " " + data);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
