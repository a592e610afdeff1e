// Stand-in for the z.lib tag delete listener (the library is not available here).
package z.lib.view.Tag;

public interface OnTagDeleteListener {
    void onTagDeleted(TagView view, Tag tag, int position);
}
