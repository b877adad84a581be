/*
 * A read-only region entry holding an id and a name, with getters and no setters.
 */
package cn.drabevex.android.choosearea;

/**
 * One region of the list /api/common/arealist answers for a parent id: its id (the six-digit
 * region code, whose children are asked for under it) and its name.
 */
public class Area {
    private int id;
    private String areaname;

    public int getId() {
        return id;
    }

    public String getAreaname() {
        return areaname;
    }
}
