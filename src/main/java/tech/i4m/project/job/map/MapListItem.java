/*
 * Holds the display name of one map row for MapListAdapter.
 */
package tech.i4m.project.job.map;

public class MapListItem {
    private String name;

    public MapListItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
