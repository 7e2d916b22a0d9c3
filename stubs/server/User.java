// Stand-in for the app's own server (not available): one account as that server keeps it.
package server;

/**
 * An account: its login name and MD5 password (as the app sends it), the phone given at sign-up,
 * the due date, the token the app carries after login, and the phone bound for the mall with its
 * mall token (both null until a phone is bound).
 */
public final class User {

    private final int id;
    private final String accountId;
    private final String token;
    private String password;
    private String phone;
    private String dueDate;
    private String boundPhone;
    private String mallToken;

    User(int id, String accountId, String password, String phone, String dueDate, String token) {
        this.id = id;
        this.accountId = accountId;
        this.password = password;
        this.phone = phone;
        this.dueDate = dueDate;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public synchronized String getPassword() {
        return password;
    }

    synchronized void setPassword(String password) {
        this.password = password;
    }

    public synchronized String getPhone() {
        return phone;
    }

    public synchronized String getDueDate() {
        return dueDate;
    }

    synchronized void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public synchronized String getBoundPhone() {
        return boundPhone;
    }

    public synchronized String getMallToken() {
        return mallToken;
    }

    /** Binding a number replaces the one bound before; the mall token goes with the number. */
    synchronized void bind(String phone, String mallToken) {
        this.boundPhone = phone;
        this.mallToken = mallToken;
    }

    /** True when the phone is the sign-up phone or the bound one. */
    synchronized boolean hasPhone(String phone) {
        return phone.equals(this.phone) || phone.equals(boundPhone);
    }
}
