package com.box.androidsdk.content.auth;

/** Stand-in for the Box SDK (see stubs.LocalCloud): sign-in state and its listener. */
public class BoxAuthentication {

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        /**
         * Only the access token is kept here; Box's real info also holds a refresh token.
         */
        private String accessToken;

        public String accessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
