/*
 * An immutable user of id, name, avatar and type; emptyUser gives one with every field empty, so a
 * listener can still get a non-null user.
 */
package com.seldalia.nativesdk.classes.dataclass;

import androidx.annotation.NonNull;

public class UserData {
    public final String id;
    public final String name;
    public final String avatar;
    public final String type;

    public UserData(String id, String name, String avatar, String type) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    @NonNull
    public static UserData emptyUser() {
        return new UserData("", "", "", "");
    }
}
