package com.elralor;

import java.util.UUID;

/**
 * Stand-in for LinkedIn sign-in, a sign-in service no run here may reach. Signing in completes at
 * once with a fresh access token and the stand-in member's e-mail address; nothing is fetched.
 * The token lasts as long as the process, as a signed-in session does.
 */
public class ElraLor {
    private static final String MEMBER_EMAIL = "member@example.com";

    private static String sAccessToken;

    /**
     * Reports the outcome of signIn.
     */
    public interface OnSignInListener {
        void onSignedIn(String accessToken, String email);
    }

    /**
     * The access token of the signed-in member, or null until signIn has completed.
     */
    public static String getAccessToken() {
        return sAccessToken;
    }

    public static void signIn(OnSignInListener listener) {
        sAccessToken = UUID.randomUUID().toString();
        listener.onSignedIn(sAccessToken, MEMBER_EMAIL);
    }
}
