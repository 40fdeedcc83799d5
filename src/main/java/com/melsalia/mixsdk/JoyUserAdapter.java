package com.melsalia.mixsdk;

import com.melsalia.mixsdk.listener.IUser;

/**
 * Base of the channels' user plugins.
 */
public abstract class JoyUserAdapter implements IUser {
}
