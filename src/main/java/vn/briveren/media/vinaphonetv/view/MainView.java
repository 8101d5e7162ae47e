/*
 * Declares one callback by which a view receives a raw menu list to display.
 */
package vn.briveren.media.vinaphonetv.view;

import java.util.List;

public interface MainView {
    void displayMenu(List menu);
}
