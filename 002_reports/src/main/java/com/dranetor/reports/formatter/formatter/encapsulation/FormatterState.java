/*
 * Keeps the bookkeeping a report formatter needs while it encodes a report: output options, page
 * data, and registries that give each shared item a stable integer index. Those items are property
 * objects, sections, report objects, strings, images, subreports, indexed objects and group paths.
 * Callers register an item with an add method first; the record writers in ObjectWriter later ask
 * for its index with the matching get method, so the two steps must happen in that order. Sections
 * and report objects are held per report model, so their numbers start again at 0 in each model. A
 * lookup for an unregistered item fails an assertion and returns -1, while a null property object
 * returns -1 without one.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.InPlaceSubreportFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ImageObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.ElementPosition;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.IndexedObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormatterState
{
    // formatter state
    protected int version = 0;
    protected boolean includeSubreports = false;
    protected boolean shareFieldProperties = false;
    protected ImageMode imageMode = ImageMode.bitmapAndMetafile;
    /**
     * Only the initializer assigns this, because setIncludeFieldValues does not store its
     * argument; it stays false for every instance.
     */
    protected boolean includeFieldValues = false;
    protected boolean enabled = true;
    /**
     * Strings in the order added; addString does not check for duplicates, so getStringIndex
     * reports the position of the first equal string.
     */
    protected List stringTable = new ArrayList();
    /**
     * Ordered list whose positions are the indices; addIndexedObject skips objects already equal
     * to one in the list.
     */
    protected List indexedObjects = new ArrayList();
    /**
     * Kept grouped so that all subreports of one report model sit next to each other;
     * addFormattedSubreport decides where each one goes.
     */
    protected List formattedSubreports = new ArrayList();
    /**
     * These map a ReportDefinition to a LinkedHashMap of its own. Section and object numbering restarts
     * at 0 for each report model.
     */
    protected Map sectionIndices = new HashMap();
    /**
     * One list of ImageObjects per report definition view, created on first access by
     * getObjectList; a list position is the image's index.
     */
    protected Map objectLists = new HashMap();
    /**
     * Per report model, a LinkedHashMap from ReportObject to an ObjectEntry holding its index and
     * an optional formatted context.
     */
    protected Map reportObjectIndices = new HashMap();
    /**
     * Each of these five registries backs one get*Index method below and must have seen an object
     * through the matching add method before that object's index is asked for.
     */
    protected ObjectKey fontColourIndices = new ObjectKey();
    protected ObjectKey adornmentIndices = new ObjectKey();
    protected ObjectKey reportObjectPropertyIndices = new ObjectKey();
    protected ObjectKey fieldPropertyIndices = new ObjectKey();
    protected ObjectKey sectionPropertyIndices = new ObjectKey();
    /**
     * A LinkedHashMap so getGroupPaths iterates in index order: each path's index is the map size
     * when it was added, so insertion order and index order match.
     */
    protected Map groupPathIndices = new LinkedHashMap();

    // useful data
    protected TwipSize pageSize = TwipSize.ZERO_SIZE;
    private ElementPosition pageRange = null;
    private TwipSize paperSize = null;
    private FormattedReportObject formatContext = null;
    private TwipSize printMargins = null;
    private TwipSize lastSize = null;

    /**
     * One shared instance that addFieldProperties puts into the split copy of every field
     * properties object registered for a non-string value type.
     */
    private static final StringFieldProperties defaultFieldProperties = new StringFieldProperties();

    /**
     * The version is used as the record version by most ObjectWriter methods.
     */
    public FormatterState(int version)
    {
        this.version = version;
    }

    public int getVersion()
    {
        return version;
    }

    public void setIncludeSubreports(boolean includeSubreports)
    {
        this.includeSubreports = includeSubreports;
    }

    public boolean isIncludeSubreports()
    {
        return includeSubreports;
    }

    public boolean isIncludeFieldValues()
    {
        return includeFieldValues;
    }

    /**
     * Does not assign includeFieldValues; any call fails the assertion and leaves the flag at
     * false.
     */
    public void setIncludeFieldValues(boolean b)
    {
        Assert.check(false, "setIncludeFieldValues should not be called");
    }

    public boolean isShareFieldProperties()
    {
        return shareFieldProperties;
    }

    public void setShareFieldProperties(boolean shareFieldProperties)
    {
        this.shareFieldProperties = shareFieldProperties;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public ImageMode getImageMode()
    {
        return imageMode;
    }

    public void setImageMode(ImageMode imageMode)
    {
        this.imageMode = imageMode;
    }

    /**
     * Get index of FontColor properties
     */
    public int getFontColourIndex(FontColourProperties fcp)
    {
        // A null argument means no font/colour and returns -1 without an assertion. A non-null
        // object that addFontColour never saw fails the assertion and also gives -1.
        if (fcp == null)
        {
            return -1;
        }

        Integer index = fontColourIndices.getIndex(fcp);
        if (index == null)
        {
            Assert.check(false, "FontColourProperties not found in map");
            return -1;
        }
        else
        {
            return index.intValue();
        }
    }

    public void addFontColour(FontColourProperties fcp)
    {
        // Must run before getFontColourIndex, and so before ObjectWriter.writeFontColour, for the
        // same object.
        fontColourIndices.add(fcp);
    }

    public Set getFontColours()
    {
        return fontColourIndices.getObjects();
    }


    /**
     * Get index of FieldProperties
     */
    public int getFieldPropertiesIndex(FieldProperties fp)
    {
        // No FieldProperties
        if (fp == null)
        {
            return -1;
        }

        // Looked up with the caller's object, the same one addFieldProperties checks with getIndex
        // before registering.
        Integer index = fieldPropertyIndices.getIndex(fp);
        if (index == null)
        {
            Assert.check(false, "FieldProperties not found in map");
            return -1;
        }
        else
        {
            return index.intValue();
        }
    }

    public void addFieldProperties(FieldProperties fp, ValueType valueType)
    {
        // Only the first registration of fp counts; a later call with a different valueType finds
        // the entry and changes nothing.
        if (fieldPropertyIndices.getIndex(fp) == null)
        {
            // Need to split field properties
            if (!shareFieldProperties)
            {
                // only the string properties are carried over
                FieldProperties splitProperties;
                // String
                if (valueType == ValueType.STRING)
                {
                    // When sharing is off, the stored entry is a copy that keeps duplicate
                    // suppression, the system-default flag and a string format, and passes null
                    // for the six type-specific arguments. This matches writeFieldProperties,
                    // which writes only the string record when sharing is off.
                    splitProperties = new FieldProperties(
                                        fp.isSuppressIfDuplicate(),
                                        fp.isSystemDefaultFormatting(),
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        fp.getStringFieldProperties());
                }
                else
                {
                    // Any non-string value type gets the shared default string format instead of
                    // fp's own, so two registrations that differ only in string format produce
                    // copies with identical string formats.
                    splitProperties = new FieldProperties(
                                        fp.isSuppressIfDuplicate(),
                                        fp.isSystemDefaultFormatting(),
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        defaultFieldProperties);
                }
                // fp is passed first, the same object the guard above looks up with getIndex, and
                // the split copy second.
                fieldPropertyIndices.add(fp, splitProperties);
            }
            else
            {
                // With sharing on, the caller's object is registered unchanged, type-specific
                // formats included.
                fieldPropertyIndices.add(fp);
            }
        }
    }

    public Set getFieldProperties()
    {
        return fieldPropertyIndices.getObjects();
    }


    /**
     * Get index of Adornment properties
     */
    public int getAdornmentIndex(AdornmentProperties ap)
    {
        if (ap == null)
        {
            return -1;
        }

        Integer index = adornmentIndices.getIndex(ap);
        if (index == null)
        {
            Assert.check(false, "AdornmentProperties not found in map");
            return -1;
        }
        else
        {
            return index.intValue();
        }
    }

    public void addAdornment(AdornmentProperties ap)
    {
        adornmentIndices.add(ap);
    }

    public Set getAdornments()
    {
        return adornmentIndices.getObjects();
    }

    /**
     * Get index of ReportObject Properties
     */
    public int getReportObjectPropertiesIndex(ReportObjectProperties rop)
    {
        if (rop == null)
        {
            return -1;
        }

        Integer index = reportObjectPropertyIndices.getIndex(rop);
        if (index == null)
        {
            Assert.check(false, "ReportObjectProperties not found in map");
            return -1;
        }
        else
        {
            return index.intValue();
        }
    }

    public void addReportObjectProperties(ReportObjectProperties rop)
    {
        reportObjectPropertyIndices.add(rop);
    }
    public Set getReportObjectProperties()
    {
        return reportObjectPropertyIndices.getObjects();
    }
    /**
     * Get index of Section Properties
     */
    public int getSectionPropertiesIndex(SectionProperties sp)
    {
        if (sp == null)
        {
            return -1;
        }

        Integer index = sectionPropertyIndices.getIndex(sp);
        if (index == null)
        {
            Assert.check(false, "SectionProperties not found in map");
            return -1;
        }
        else
        {
            return index.intValue();
        }
    }

    public void addSectionProperties(SectionProperties sp)
    {
        sectionPropertyIndices.add(sp);
    }

    public Set getSectionProperties()
    {
        return sectionPropertyIndices.getObjects();
    }

    /**
     * Get index of ReportObject
     */
    public int getReportObjectIndex(ReportObject ro)
    {
        // The object's report model picks the per-model map. A model with no registered objects
        // gives -1 without an assertion; a known model missing this object fails the assertion.
        ReportDefinition rc = ro.getReportModel();
        Map roMap = (Map) reportObjectIndices.get(rc);
        if (roMap == null)
        {
            return -1;
        }

        ObjectEntry entry = (ObjectEntry) roMap.get(ro);
		if (entry == null)
		{
			Assert.check(false, "ReportObject not found in map");
			return -1;
		}
		else
        {
			return entry.index;
        }
    }

    /**
     * Get context of ReportObject if in map
     */
    public FormattedReportObject getReportObjectContext(ReportObject ro)
    {
		// Returns null in the same cases that give -1 from getReportObjectIndex, and also when the
		// object was added without a context.
		ReportDefinition rc = ro.getReportModel();
        Map roMap = (Map) reportObjectIndices.get(rc);
        if (roMap == null)
        {
            return null;
        }

        ObjectEntry entry = (ObjectEntry) roMap.get(ro);
        if (entry == null)
        {
            Assert.check(false, "ReportObject not found in map");
            return null;
        }
        else
        {
            return entry.context;
        }
    }

    public void addReportObject(ReportObject ro)
    {
		// Registers the object with a null context.
		addReportObject(ro, null);
    }

    public void addReportObject(ReportObject ro, FormattedReportObject context)
    {
        Assert.check(ro != null);
		ReportDefinition rc = ro.getReportModel();
        Map roMap = (Map) reportObjectIndices.get(rc);

        if (roMap == null)
        {
            roMap = new LinkedHashMap();
            reportObjectIndices.put(rc, roMap);
        }

        // Duplicates are ignored, keeping the first index and context. Example: adding A, B, then
        // A again gives A index 0 and B index 1, and the map size stays 2.
        if (roMap.containsKey(ro) == false)
        {
            ObjectEntry e = new ObjectEntry();
            // The index is the map size before insertion, so objects of one model are numbered 0,
            // 1, 2 in the order first added.
            e.index = roMap.size();
            e.context = context;
            roMap.put(ro, e);
        }
    }




    /**
     * Get the set of ReportObjects for a report definition view
     */
    public Set getReportObjects(ReportDefinitionView rc)
    {
		// A model never seen gives a fresh empty HashSet; otherwise the map's live key set comes
		// back in insertion order and reflects later additions.
		Map roMap = (Map) reportObjectIndices.get(rc);
        if (roMap == null)
        {
            return new HashSet();
        }
        else
        {
			return roMap.keySet();
        }
    }

    /**
     * Get index of Section
     */
    public int getSectionIndex(ReportSection section)
    {
		// Same two-level lookup as getReportObjectIndex: -1 without an assertion for an unknown
		// model, and -1 with an assertion for a known model lacking the section.
		ReportDefinition rc = section.getReportModel();
        Map sectionMap = (Map) sectionIndices.get(rc);
        if (sectionMap == null)
        {
            return -1;
        }

        Integer index = (Integer) sectionMap.get(section);
        if (index == null)
        {
            Assert.check(false, "Section not found in map");
            return -1;
        }
        else
        {
            return index.intValue();
        }
    }

    public void addSection(ReportSection section)
    {
		ReportDefinition rc = section.getReportModel();
        Map sectionMap = (Map) sectionIndices.get(rc);

        if (sectionMap == null)
        {
            sectionMap = new LinkedHashMap();
            sectionIndices.put(rc, sectionMap);
        }

        if (sectionMap.containsKey(section) == false)
        {
            // Numbered like report objects: the map size before insertion, per report model, with
            // duplicates keeping their first number.
            sectionMap.put(section, new Integer(sectionMap.size()));
        }
    }

    /**
     * Get the set of ReportSections for a report definition view
     */
    public Set getSections(ReportDefinitionView rc)
    {
		Map sectionMap = (Map) sectionIndices.get(rc);
        if (sectionMap == null)
        {
            return new HashSet();
        }
        else
        {
            return sectionMap.keySet();
        }
    }

    // Get index in table
    public int getStringIndex(String s)
    {
        // Returns -1 for strings never added, including null and empty strings, which addString
        // refuses to store.
        return stringTable.indexOf(s);
    }

    /**
     * add the given String to the string table if it is not empty
     */
    public void addString(String s)
    {
        // Empty and null strings are skipped; equal strings added twice take two slots.
        if (s != null && s.length() > 0)
        {
            stringTable.add(s);
        }
    }

    /**
     * Returns the string table
     */
    public List getStrings()
    {
        // The live list, not a copy, so callers' changes alter the table and its indices.
        return stringTable;
    }

    /**
     * Get index of object
     */
    public int getObjectIndex(ImageObject object)
    {
        // Gives -1 for an image that addObject skipped because it had no image data.
        return getObjectList(object.getFormatDefinition()).indexOf(object);
    }

    public void addObject(ImageObject object)
    {
        // dont bother saving pictures that have no image data
        if (object.getImageData() == null)
        {
            return;
        }

        getObjectList(object.getFormatDefinition()).add(object);
    }

    public List getObjectList(ReportDefinitionView rc)
    {
        // Creates and stores an empty list on first use, so even getObjectIndex or getObjectCount
        // for a new view leaves an entry in objectLists.
        List objectList = (List)objectLists.get(rc);
        if (objectList == null)
        {
            objectList = new ArrayList();
            objectLists.put(rc, objectList);
        }
        return objectList;
    }

    public int getObjectCount(ReportDefinitionView rc)
    {
        return getObjectList(rc).size();
    }

    public void addFormattedSubreport(InPlaceSubreportFormatter isf)
    {
		ReportDefinition rc = isf.getSubreportObject().getReportModel();
        // keep the subreports of the same report together, in the order they were added
        int i;
        // Scans backwards for the last subreport of the same report model and inserts right after
        // it. Example: with [A1, B1, A2], adding B2 stops at i = 2 (B1) and gives [A1, B1, B2,
        // A2]; with no match the subreport goes to the end.
        for (i = formattedSubreports.size(); i > 0; i--)
        {
			// Report models are compared by identity, not equals.
			if (rc == ((InPlaceSubreportFormatter) formattedSubreports.get(i - 1)).getSubreportObject().getReportModel())
            {
                // insert after the last subreport of the same report
                formattedSubreports.add(i, isf);
                return;
            }

        }
        // no subreport of this report yet, so add to the end
        formattedSubreports.add(isf);
    }

    public List getFormattedSubreports()
    {
        return formattedSubreports;
    }

    public int getFormattedSubreportCount()
    {
        if (formattedSubreports == null)
        {
            Assert.check(false, "formattedSubreports == null");
            return 0;
        }
        return formattedSubreports.size();
    }

    public int getFormattedSubreportIndex(InPlaceSubreportFormatter isf)
    {
        // -1 if the subreport was never added.
        return formattedSubreports.indexOf(isf);
    }

    /**
     * Add group to group map if not already present
     */
    public void addGroupPath(GroupPath gp)
    {
        // The index is the map size at first insertion; a path equal to one already present keeps
        // its original index.
        if (groupPathIndices.containsKey(gp) == false)
        {
            groupPathIndices.put(gp, new Integer(groupPathIndices.size()));
        }
    }

    public int getGroupPathIndex(IndexPath ip)
    {
        // Builds a new GroupPath from the IndexPath for the lookup, so a match depends on
        // GroupPath equality rather than on the instance passed to addGroupPath.
        Integer index = (Integer) groupPathIndices.get(new GroupPath(ip));
        if (index == null)
        {
            Assert.check(false, "GroupPath not found in map");
            return -1;
        }
        else
        {
            return index.intValue();
        }
    }

    public Set getGroupPaths()
    {
        return groupPathIndices.keySet();
    }

    public TwipSize getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(TwipSize pageSize)
    {
        this.pageSize = pageSize;
    }

    public void addIndexedObject(IndexedObject i)
    {
        // Each add runs a linear indexOf, so adding n objects costs on the order of n squared
        // comparisons.
        if (getIndexedObjectIndex(i) == -1)
        {
            indexedObjects.add(i);
        }
    }

    public int getIndexedObjectIndex(IndexedObject i)
    {
        return indexedObjects.indexOf(i);
    }

    public void setPageRange(int start, int end)
    {
        // Each call replaces the previous range with a new ElementPosition; the range stays null
        // until this runs.
        pageRange = new ElementPosition(start, end);
    }

    public ElementPosition getPageRange()
    {
        return pageRange;
    }

    public void setPaperSize(TwipSize ts)
    {
        paperSize = ts;
    }

    public TwipSize getPaperSize()
    {
        return paperSize;
    }

    public TwipSize getPrintMargins()
    {
        return printMargins;
    }

    public void setPrintMargins(TwipSize printMargins)
    {
        this.printMargins = printMargins;
    }

    public void setFormatContext(FormattedReportObject fro)
    {
        formatContext = fro;
    }

    public FormattedReportObject getFormatContext()
    {
        return formatContext;
    }

    public TwipSize getLastSize()
    {
        return lastSize;
    }

    public void setLastSize(TwipSize lastSize)
    {
        this.lastSize = lastSize;
    }

    /**
     * The per-object value in reportObjectIndices: the object's number within its report model and
     * the context given to addReportObject, which may be null.
     */
    private static class ObjectEntry
    {
        public int index = 0;
        public FormattedReportObject context = null;
    }

    /**
     * A fixed set of image modes, each identified by an int code from 1 to 4. Each valid code maps
     * to exactly one shared constant, so modes from fromCode can be compared with ==.
     */
    public static final class ImageMode
    {
        public static final int BITMAP_ONLY = 1;
        public static final int METAFILE_ONLY = 2;
        public static final int BITMAP_AND_METAFILE = 3;
        public static final int BITMAP_OR_METAFILE = 4;

        public static final ImageMode bitmapOnly = new ImageMode(BITMAP_ONLY);
        public static final ImageMode metafileOnly = new ImageMode(METAFILE_ONLY);
        public static final ImageMode bitmapAndMetafile = new ImageMode(BITMAP_AND_METAFILE);
        public static final ImageMode bitmapOrMetafile = new ImageMode(BITMAP_OR_METAFILE);

        /**
         * An unknown code fails the assertion and yields a new instance that is not == to any
         * constant; isValidCode lets callers test a code first.
         */
        public static ImageMode fromCode(int code)
        {
            switch (code)
            {
                case BITMAP_ONLY:
                    return bitmapOnly;

                case METAFILE_ONLY:
                    return metafileOnly;

                case BITMAP_AND_METAFILE:
                    return bitmapAndMetafile;

                case BITMAP_OR_METAFILE:
                    return bitmapOrMetafile;

                default:
                    Assert.check(false);
                    return new ImageMode(code);
            }
        }

        public static boolean isValidCode(int code)
        {
            switch (code)
            {
                case BITMAP_ONLY:
                case METAFILE_ONLY:
                case BITMAP_AND_METAFILE:
                case BITMAP_OR_METAFILE:
                    return true;

                default:
                    return false;
            }
        }

        private final int code;

        private ImageMode(int code)
        {
            this.code = code;
        }


        public int getCode()
        {
            return code;
        }

        /**
         * The names match the constant field names; an unknown code fails the assertion and
         * returns an empty string.
         */
        public String toString()
        {
            switch (code)
            {
                case BITMAP_ONLY:
                    return "bitmapOnly";

                case METAFILE_ONLY:
                    return "metafileOnly";

                case BITMAP_AND_METAFILE:
                    return "bitmapAndMetafile";

                case BITMAP_OR_METAFILE:
                    return "bitmapOrMetafile";

                default:
                    Assert.check(false, "Unknown image type");
                    return "";
            }
        }
    }
}
