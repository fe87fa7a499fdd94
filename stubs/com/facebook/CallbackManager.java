/*
 * Stand-in for Facebook's CallbackManager (stubs/): hands activity results to the login manager
 * registered on it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultHandler {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return handler != null && handler.onActivityResult(requestCode, resultCode, data);
                }
            };
        }

        /**
         * Every manager from create shares this one static handler, so the last login callback
         * registered answers for all of them, unlike the Facebook SDK, where each manager keeps
         * its own callbacks.
         */
        public static ResultHandler handler;
    }
}
