package app.home2;

/**
 * A page of the home tabs that reloads or resumes its list when its tab is selected.
 */
public interface FindRefreshable {
    void onSelected();
}
