/*
 * Callback interface with separate methods for login success and failure, neither carrying data.
 */
package vn.briveren.media.vinaphonetv.model;

public interface LoginCallback {
    void loginSuccess();

    void loginFailed();
}
