// Stand-in for the hellocharts 1.x chart library's Viewport (the version HomeActivity is written against is not served).
package lecho.lib.hellocharts.model;

public class Viewport {
    public float left, top, right, bottom;

    public Viewport() {
    }

    public Viewport(Viewport v) {
        left = v.left;
        top = v.top;
        right = v.right;
        bottom = v.bottom;
    }
}
