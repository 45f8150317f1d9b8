/*
 * Contract a screen fulfills for its host: title, tag, navigation and button settings.
 */
package app.history;

public interface TitledScreen {
    String getTitle();

    String getScreenTag();

    boolean canNavigateAway();

    boolean isFabVisible();

    boolean isBackEnabled();
}
