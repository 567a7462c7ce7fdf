package com.pritelor.core.user;

/**
 * Superclass for authenticated accounts
 */

public abstract class Account {

    protected String userId;
    protected String token;
    protected String refreshToken;
    /**
     * Expiry time in milliseconds, as documented on getExpires.
     */
    protected long expires;

    /**
     * Info about the account, this may be a token or a url. It is dependent on the account provider.
     * @return Some sort of String info on authorizing the acount
     */
    public String getToken() {
        return token;
    }

    /**
     * The time in ms when the token expires.
     */
    public long getExpires() {
        return expires;
    }

    /**
     * Used for refreshing tokens that expire.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * User id on the account provider side.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Two accounts are equal when they have the same class and the same provider. User id and
     * tokens are ignored, so a set of accounts holds at most one account per provider and class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Account account = (Account) o;

        return getProvider().equals(account.getProvider());

    }

    @Override
    public int hashCode() {
        // Only the provider feeds the hash, which keeps it consistent with equals.
        int result = (getProvider() != null ? getProvider().hashCode() : 0);
        result = 31 * result;
        return result;
    }

    /**
     * The account provider.
     */
    public abstract String getProvider();

}
