/*
 * Presents a formatted section object to the formatted content model both as a section
 * (IFCMSection) and as its group information (IFCMGroupInfo). The base FormattedObjectAdapter
 * receives the same object together with the bounds and logger. Values are read from the wrapped
 * FormattedSectionObject on demand, and several getters map to differently named section
 * properties: suppression comes from checkClosed, full size from the layout size, the underlay
 * flag from isNewPage, the header flag from isSectionKeepTogether, and the group name path and
 * group name from the bookmark and drill names.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSectionObject;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

import java.awt.Color;

class SectionAdapter extends FormattedObjectAdapter implements IFCMSection, IFCMGroupInfo
{
    final FormattedSectionObject sectionObject;
    
    public SectionAdapter(FormattedSectionObject sectionObject, BorderDefaults bounds, ILoggerService loggerService)
    {
        super(sectionObject, bounds, loggerService);
        this.sectionObject = sectionObject;
        // Guarded so the message is only logged when debug output is enabled.
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: section object is being created");
        }  
    }
    
    public Color getBackgroundColour()
    {
        return this.sectionObject.getColor();
    }
    
    public AreaKind getSectionType()
    {
        return this.sectionObject.getAreaKind();
    }
    
    public boolean isSuppressed()
    {
        return this.sectionObject.checkClosed();
    }
    
    public TwipSize getSize()
    {
        return this.sectionObject.getSize();
    }
    
    public TwipSize getFullSize()
    {
        return this.sectionObject.getLayoutSize();
    }
    
    public FormattedObjectType getObjectType()
    {        
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            // The message is built in the logger's shared buffer, which is reset first so no
            // earlier text remains in it.
            logger.logDebugMessage(logger.getSharedStringBuffer().reset
                ().append("FCM: object type is: ").append(
                 FormattedObjectType.section));
        }        
        // Always section, whatever the area kind of the wrapped object.
        return FormattedObjectType.section;
    }   
    
    public int getDefaultsVector()
    {
        return this.sectionObject.getSectionFormat().getDefaultsVector();
    }

    public String getCssClass()
    {
        return this.sectionObject.getSectionFormat().getCssClass();
    }  

    public String getName()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().reset
                    ().append("FCM: section object: name is ").append(
                            this.sectionObject.getName()));
        }         
        return this.sectionObject.getName();
    }

    public boolean isUnderlayed()
    {
        return this.sectionObject.isNewPage();
    }
    
    public boolean isHeader()
    {
        return this.sectionObject.isSectionKeepTogether();
    }
    
    /**
     * @return <code>null</code> if there is no group
     */
    public IFCMGroupInfo getGroupInfo()
    {
        // Non-null only when group info is enabled and the section code marks a group section; the
        // adapter then answers the group queries itself.
        return groupInfoEnabled && this.sectionObject.getDataEngineKey().getSectionCode().isGroupSection() ? this : null;
    }

    public int getGroupLevel()
    {
        return this.sectionObject.getGroupPath().getLevel();
    }
    
    public int getGroupDepth()
    {
        final AreaCode ac = this.sectionObject.getDataEngineKey().getSectionCode().getAreaCode();
        int depth = 0;
        // For a group area with group number 2 the depth is 3; areas that are neither group nor
        // detail areas keep depth 0.
        if (ac.isGroupArea())
        {
            // one level deeper than the group index
            depth = ac.getGroupNumber()+1;
        }
        else if (ac.isDetailArea())
        {
            // A detail area sits one level below the deepest group: with 3 groups its depth is 4.
            // The cast requires the section definition's report definition to be a
            // ReportDefinitionView, otherwise a ClassCastException is thrown.
            depth = ((ReportDefinitionView)this.sectionObject.getSectionDef().getReportDefinition()).getGroupCount()+1;
        }
        return depth;
    }

    public String getGroupNamePath()
    {
        return this.sectionObject.getBookmarkName();
    }
    
    public String getGroupName()
    {
        return this.sectionObject.getDrillName();
    }
    
    public int[] getGroupPath()
    {
        return this.sectionObject.getGroupPath().toArray();
    }    
}
