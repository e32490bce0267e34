// Stand-in for recyclerview-v7's DefaultItemAnimator (not served in a registry): the RecyclerView
// stand-in rebuilds its items without animation, so this animator has nothing to do.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
