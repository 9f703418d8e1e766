/*
 * Builds the object layouts for one report section during construction and records what it learns
 * about the section along the way. layoutObjects walks the section's objects and skips the
 * data-bound ones. It wraps each remaining object in an ObjectLayout and adds it to an unsorted
 * list, to a second list that is sorted at the end, and to a caller-supplied map from report
 * object to layout. While doing so it sets the wrapped and multiPage flags, and it records a fixed
 * size only when multiPage stays false. Callers read the results through getObjects, getSize,
 * needsWrap and isMultiPage.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.VisibilityState;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SectionLayout
{
    protected final ReportSection reportSection;
    /**
     * When true, objects whose visibility is NEVER are left out of the layout; when false they are
     * kept.
     */
    protected final boolean keepTogether;
    protected boolean multiPage;
    protected List allObjects;
    protected List sortedObjects;
    private final int availableWidth;
    /**
     * Stays null whenever any object sets multiPage, so callers of getSize must handle null.
     */
    protected TwipSize size;
    protected boolean wrapped;
    
    public SectionLayout(final ReportSection reportSection, final Map map) {
        this(reportSection, map, true);
    }
    
    public SectionLayout(final ReportSection reportSection, final Map map, final boolean keepTogether) {
        // The lists are created before layoutObjects runs because that method appends to them, and
        // to the map, during construction.
        this.multiPage = false;
        this.allObjects = new ArrayList();
        this.sortedObjects = new ArrayList();
        this.size = null;
        this.wrapped = false;
        this.reportSection = reportSection;
        this.availableWidth = reportSection.getWidth();
        this.keepTogether = keepTogether;
        this.layoutObjects(map);
    }
    
    ReportSection getSection() {
        return this.reportSection;
    }
    
    public int getWidth2() {
        return this.availableWidth;
    }
    
    public TwipSize getSize() {
        return this.size;
    }
    
    /** The section is laid out: it is not suppressed. */
    public boolean isEnabled() {
        return !this.reportSection.isSuppressed();
    }

    public boolean isMultiPage() {
        return this.multiPage;
    }
    
    public boolean needsWrap() {
        return this.wrapped;
    }
    
    /**
     * Both lists hold the same layouts; only the sorted one has been reordered by sortObjects.
     */
    public List getObjects(final boolean sorted) {
        if (sorted) {
            return this.sortedObjects;
        }
        return this.allObjects;
    }
    
    private boolean needsSpacing(final ReportObject reportObject) {
        final ReportObjectProperties objectProperties = reportObject.getObjectProperties();
        return !ReportFormula.isNullOrInvalid(objectProperties.getSuppressFormula()) || !ReportFormula.isNullOrInvalid(objectProperties.getSuppressFormula());
    }
    
    protected boolean layoutObjects(final Map map) {
        for (int objectCount = this.reportSection.getObjectCount(), i = 0; i < objectCount; ++i) {
            ObjectLayout objectLayout = null;
            ReportObject reportObject;
            // Paginated sections fetch each object through getObjectForLayout; other sections
            // fetch it by plain index.
            if (this.reportSection.getLayoutOptions().isPaginated()) {
                reportObject = this.reportSection.getObjectForLayout(i);
            }
            else {
                reportObject = this.reportSection.getObjectAt(i);
            }
            if (!reportObject.isBoundToData()) {
                objectLayout = new ObjectLayout(reportObject);
                if (objectLayout == null) {
                    return false;
                }
                // A hidden object is still laid out when keepTogether is false.
                if (!this.keepTogether || objectLayout.getVisibility() != VisibilityState.NEVER) {
                    if (reportObject.isRenderable()) {
                        this.multiPage = true;
                    }
                    boolean expandable = isExpandable(reportObject);
                    // In a paginated section the object also counts as expandable when the width
                    // left after its horizontal position, plus its outer extent, is positive. For
                    // example, width 5000, position 1000 and extent 20 give 4020.
                    if (this.reportSection.getLayoutOptions().isPaginated() && this.availableWidth - reportObject.getHorizontalPosition() + reportObject.getAdornmentProperties().getOuterExtent() > 0) {
                        expandable = true;
                    }
                    // Wrapping is needed when an expandable object's right edge plus its full
                    // adornment extent passes the section width: x 4000 plus width 800 plus extent
                    // 300 is 5100, which is over 5000.
                    if (expandable && reportObject.getPosition().x + reportObject.getSize().getWidth() + reportObject.getAdornmentProperties().getFullExtent() > this.availableWidth) {
                        this.wrapped = true;
                    }
                    // An object whose suppress formula is neither null nor invalid sets both
                    // wrapped and multiPage.
                    if (this.needsSpacing(reportObject)) {
                        this.wrapped = true;
                        this.multiPage = true;
                    }
                    this.allObjects.add(objectLayout);
                    this.sortedObjects.add(objectLayout);
                    map.put(reportObject, objectLayout);
                }
            }
        }
        this.sortObjects();
        // With multiPage set, size is left null; otherwise it is the section's full width and
        // height.
        if (!this.multiPage) {
            this.size = new TwipSize(this.availableWidth, this.reportSection.getHeight());
        }
        return true;
    }
    
    protected void sortObjects() {
        // Null entries sort before all others
        Collections.sort(this.sortedObjects, new Comparator() {
            public int compare(final Object o, final Object o2) {
                final ObjectLayout objectLayout = (ObjectLayout)o;
                final ObjectLayout objectLayout2 = (ObjectLayout)o2;
                if (objectLayout == null) {
                    return (objectLayout2 == null) ? 0 : -1;
                }
                // Non-null entries defer to ObjectLayout.compareTo, so the order among them is
                // whatever that method defines.
                return (objectLayout2 == null) ? 1 : objectLayout.compareTo(o2);
            }
            
            public boolean equals(final Object o) {
                return o == this;
            }
        });
    }
    
    public boolean isKeepTogether() {
        return this.keepTogether;
    }
    
    /**
     * An object is expandable if it is hidden by default, has dynamic content or is an OLE object.
     * layoutObjects uses this to decide whether an overflowing object forces wrapping.
     */
    public static boolean isExpandable(final ReportObject reportObject) {
        return reportObject.isHiddenByDefault() || reportObject.isDynamicContent() || reportObject.isOleObject();
    }
}
