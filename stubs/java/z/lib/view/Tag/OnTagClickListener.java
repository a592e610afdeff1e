// Stand-in for the z.lib tag click listener (the library is not available here).
package z.lib.view.Tag;

public interface OnTagClickListener {
    void onTagClick(Tag tag, int position);
}
