// Stand-in for the outside OLAP viewpoint type (com.dranetor.sofa), which no registry serves:
// the report engine (002_reports OlapGridObject.setViewpoint) only passes it through, so it has no members.
package com.dranetor.sofa;

/** A viewpoint of an OLAP grid, handed to the grid object and kept by it. */
public interface ISCOViewpoint {
}
