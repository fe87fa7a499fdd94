/*
 * Stand-in for PlayFab's client settings (stubs/).
 */
package com.playfab;

public class PlayFabSettings {
    public static String TitleId = null;
}
