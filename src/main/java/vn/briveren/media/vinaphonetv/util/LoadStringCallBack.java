/*
 * Receives the string a LoadStringTask fetched once the task completes.
 */
package vn.briveren.media.vinaphonetv.util;

public interface LoadStringCallBack {
    void success(String str);
}
