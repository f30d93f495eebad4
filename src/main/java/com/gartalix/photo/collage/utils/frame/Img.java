/*
 * Holds the eight pieces of a frame (four corners and four edges) as "x,y,w,h" strings. toString
 * parses each piece into a Position, rebuilds the x and y of the other pieces from the widths and
 * heights of their neighbours so they tile around a rectangle, and emits all eight as an
 * "&"-joined key=value string with fields joined by "_". The parsed positions are rebuilt on every
 * call and the stored strings are never changed.
 */
package com.gartalix.photo.collage.utils.frame;

public class Img {

    private String lt;
    private String t;
    private String rt;
    private String l;
    private String r;
    private String lb;
    private String b;
    private String rb;

    @Override
    public String toString() {
        // Each of the eight fields must be non-null and hold four comma-separated integers, or the
        // constructor throws a NullPointerException, ArrayIndexOutOfBoundsException or
        // NumberFormatException; the positions of lt and the x of lb keep their parsed values.
        Position ltp = new Position(lt);
        Position tp = new Position(t);
        Position rtp = new Position(rt);
        Position lp = new Position(l);
        Position rp = new Position(r);
        Position lbp = new Position(lb);
        Position bp = new Position(b);
        Position rbp = new Position(rb);
        tp.x=ltp.w;
        rtp.x=ltp.w+tp.w;
        lp.y=ltp.h;
        lbp.y=ltp.h+lp.h;
        // The right edge is set so that its right side lines up with the right side of the
        // top-right corner: with lt.w=10, t.w=80, rt.w=10 and r.w=6, r.x = 10+80+(10-6) = 94, and
        // r ends at 100 like rt.
        rp.x=ltp.w+tp.w+(rtp.w-rp.w);
        rp.y=rtp.h;
        bp.x=lbp.w;
        // The bottom edge is aligned to the bottom of the bottom-left corner in the same way:
        // lt.h=10, l.h=80, lb.h=10 and b.h=6 give b.y = 10+80+4 = 94.
        bp.y=ltp.h+lp.h+(lbp.h-bp.h);
        rbp.x=lbp.w+bp.w;
        rbp.y=rtp.h+rp.h;
        // Pieces are written clockwise from the top-left corner, not in the order the fields are
        // declared.
        return "lt="+ltp.toString()+"&t="+tp.toString()+"&rt="+rtp.toString()+"&r="+rp.toString()+"&rb="+rbp.toString()+"&b="+bp.toString()
                +"&lb="+lbp.toString()
                +"&l="+lp.toString();
    }

    public String getRb() {
        return rb;
    }

    public void setRb(String rb) {
        this.rb = rb;
    }

    public String getLt() {
        return lt;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getLb() {
        return lb;
    }

    public void setLb(String lb) {
        this.lb = lb;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    class Position{
        public int x;
        public int y;
        public int w;
        public int h;

        /**
         * Splits on commas, reads only the first four values, and ignores any extra values.
         */
        public Position(String p){
            String[] ps = p.split(",");
            this.x = Integer.parseInt(ps[0]);
            this.y = Integer.parseInt(ps[1]);
            this.w = Integer.parseInt(ps[2]);
            this.h = Integer.parseInt(ps[3]);
        }
        @Override
        public String toString() {
            return x+"_"+y+"_"+w+"_"+h;
        }
    }

}
