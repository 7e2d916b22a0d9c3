// Stand-in for JAnalytics' LoginEvent (cn.jiguang.analytics.android.api), not served on Maven Central; nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

/** A login by loginMethod, successful or not. */
public class LoginEvent extends Event {
    private String loginMethod;
    private final boolean loginSuccess;

    public LoginEvent(String loginMethod, boolean loginSuccess) {
        this.loginMethod = loginMethod;
        this.loginSuccess = loginSuccess;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    @Override
    public String toString() {
        return "LoginEvent [loginMethod=" + loginMethod + ", loginSuccess=" + loginSuccess + "]";
    }
}
