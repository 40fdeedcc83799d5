/*
 * Three outcome values: exit, login and registration success.
 */
package com.valrevia.plugin;

public enum PluginStatus {
    EXIT_SUCCESS, LOGIN_SUCCESS, REGIST_SUCCESS
}
