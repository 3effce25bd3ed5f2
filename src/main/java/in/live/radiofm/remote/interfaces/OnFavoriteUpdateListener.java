/*
 * Single-method listener told the new favorite state after a toggle.
 */
package in.live.radiofm.remote.interfaces;

public interface OnFavoriteUpdateListener {
    void onFavoriteToggle(boolean fav);
}
