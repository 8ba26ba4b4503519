// Stand-in for com.facebook.login.LoginManager (Facebook SDK): nobody signs in with Facebook here, so logging
// out has nothing to undo.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
