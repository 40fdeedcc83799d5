package com.alpha.runes.util;

/** The SDK's NativeCrashTrace (mark) as the accelerator calls it. */
public class NativeCrashTrace extends com.valrevia.utils.NativeCrashTrace {
}
