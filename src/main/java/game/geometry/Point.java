/*
 * Mutable integer 2D point whose coordinates can be read, set singly or together, and compared by
 * value with another point.
 */
package game.geometry;

public final class Point {

    private int x;
    private int y;

    public final int getX() {
        return x;
    }

    public final void setX(int a_x) {
        this.x = a_x;
    }

    public final void setY(int a_y) {
        this.y = a_y;
    }

    public final int getY() {
        return y;
    }

    // constructeurs
    // simple
    public Point() {
        this.x = 0;
        this.y = 0;
    }

    // complet
    public Point(int a_x,int a_y) {
        this.x = a_x;
        this.y = a_y;
    }

    // methodes
    public final void setLocation(int a_x,int a_y) {
        this.x = a_x;
        this.y = a_y;
    }

    /**
     * True only when both x and y match; a null argument throws NullPointerException when its x is
     * read.
     */
    public final boolean isSameAs(Point a_p) {
        if (this.x == a_p.x) {
            if (this.y == a_p.y) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

}
