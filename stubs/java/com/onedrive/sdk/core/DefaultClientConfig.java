package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;

/** Stand-in for the OneDrive SDK (not served; see extensions.OneDriveClient). */
public class DefaultClientConfig {
    public static IClientConfig createWithAuthenticator(final IAuthenticator authenticator) {
        return new IClientConfig() {
            @Override
            public IAuthenticator getAuthenticator() {
                return authenticator;
            }
        };
    }
}
