/*
 * Supplies the shared IFCMReportObject behaviour for adapters built over a FormattedReportObject.
 * It forwards text, hyperlink, name and edge-closure queries to the formatter and answers
 * bookmark, group and data-context queries with fixed empty results. It also owns a clipping-type
 * cache: null means not yet computed, setClippingType stores a result and getCachedClippingType
 * reads it. Subclasses such as FieldObject use this cache so clipping is worked out once per
 * object. The base rule makes a visible object unclipped and an invisible one fully clipped.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;

import java.awt.Graphics2D;

/**
 * ReportObjectAdapter is a simple implementation of <code>IFCMReportObject</code> to be extended by other classes.
 */
abstract class ReportObjectAdapter extends ObjectAdapterBase implements IFCMReportObject
{
    final FormattedReportObject objectFormatter;
    /**
     * The initial standard value is always replaced by the constructor argument, even when that
     * argument is null.
     */
    BorderDefaults kind = BorderDefaults.standard;
    /**
     * Null until the first clipping query; once set, later queries return it without recomputing,
     * so a change in visibility after that point is not seen.
     */
    private ClippingType clippingType;

    /**
     * The formatter and border kind go both to ObjectAdapterBase and to the fields here, and the
     * clipping cache starts empty.
     */
    public ReportObjectAdapter(FormattedReportObject objectFormatter, BorderDefaults kind, ILoggerService loggerService)
    {
        super(objectFormatter, kind, loggerService);
        this.objectFormatter = objectFormatter;
        this.kind = kind;
        this.clippingType = null;
    }

    protected void setClippingType(ClippingType clippingType)
    {
        this.clippingType = clippingType;
    }    
    
    protected ClippingType getCachedClippingType()
    {
        return clippingType;
    }
    
    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getObjectType()
     */
    public FormattedObjectType getObjectType()
    {
        return FormattedObjectType.unknown;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getToolTipText()
     */
    public String getToolTipText()
    {
        return objectFormatter.getText();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getHyperlinkText()
     */
    public String getHyperlinkText()
    {
        return objectFormatter.getHyperlink();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getObjectRotation()
     */
    public int getObjectRotation()
    {
        return objectFormatter.getKindCode();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getObjectName()
     */
    public String getObjectName()
    {
        return objectFormatter.getName();
    }

    /**
     * Return true if an object's height, width, or both are clipped.
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#isClipped()
     */
    public boolean isClipped()
    {
        boolean rc = false;
        ClippingType clippingType = getCachedClippingType();
        if (null != clippingType)
        {
            rc = clippingType != ClippingType.None;
            return rc;
        }
        // Visibility alone decides here, giving Full for hidden objects and None for visible ones;
        // Horizontal and Vertical are never produced by this base rule.
        if (objectFormatter.getObjectProperties().isVisible())
            setClippingType(ClippingType.None);
        else
            setClippingType(ClippingType.Full);
        rc = getCachedClippingType() != ClippingType.None;
        return rc;    
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getClippingType(java.awt.Graphics2D)
     */
    public ClippingType getClippingType(Graphics2D graphics)
    {
        // Because isClipped can be overridden, a subclass that overrides only isClipped still gets
        // its own rule applied through this method.
        ClippingType ret = getCachedClippingType();
        if (null != ret)
            return ret;
        // isClipped() computes and caches the clipping type
        isClipped( );

        ret = getCachedClippingType();
        return ret;
    }

    
    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getDefaultsVector()
     */
    public int getDefaultsVector()
    {
        return objectFormatter.getObjectProperties().getDefaultsVector();
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getCssClass()
     */
    public String getCssClass()
    {
        return objectFormatter.getObjectProperties().getCssClassName();         
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getReportPartBookmark()
     */
    public IFCMReportPartBookmark getReportPartBookmark()
    {
        // Bookmark and group path return null, while group name and data context return empty
        // strings, so callers must handle both kinds of empty answer.
        return null;
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getGroupNamePath()
     */
    public String getGroupNamePath()
    {
        return null;
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getGroupName()
     */
    public String getGroupName()
    {
        return "";
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getDataContext()
     */
    public String getDataContext()
    {
        return "";
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getAdornments()
     */
    public IFCMAdornments getAdornments()
    {
        // A new adornments adapter is made on each call around the formatter's adornments.
        return new AdornmentsAdapter(objectFormatter.getAdornments());
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#isClosedAtTop()
     */
    public boolean isClosedAtTop()
    {
        // Top and bottom count as closed either when the formatter says so for that edge or when
        // the object properties close both; left and right depend on the formatter alone.
        return objectFormatter.isClosedAtTop() || objectFormatter.getObjectProperties().isClosedAtTopAndBottom();
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#isClosedAtBottom()
     */
    public boolean isClosedAtBottom()
    {
        return objectFormatter.isClosedAtBottom() || objectFormatter.getObjectProperties().isClosedAtTopAndBottom();
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#isClosedAtLeft()
     */
    public boolean isClosedAtLeft()
    {
        return objectFormatter.isClosedAtLeft();
    }

    /**
     * (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#isClosedAtRight()
     */
    public boolean isClosedAtRight()
    {
        return objectFormatter.isClosedAtRight();
    }

}
