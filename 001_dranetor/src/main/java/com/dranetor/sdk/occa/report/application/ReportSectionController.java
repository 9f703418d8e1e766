package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The sections of a report definition's areas.
 */
public class ReportSectionController
{
    private final ReportDefController reportDefController;

    ReportSectionController(ReportDefController reportDefController)
    {
        this.reportDefController = reportDefController;
    }

    /**
     * Adds the section to the area at index (-1: at the end), on the server and in the client's
     * area.
     */
    void add(ISection section, IArea area, int index)
        throws ReportSDKException
    {
        Sections sections = area.getSections();
        if(index < 0 || index > sections.size())
            index = sections.size();
        PropertyBag bag = new PropertyBag();
        bag.put("InsDelGeneric_HostName", area.getName());
        bag.put("InsDelGeneric_Object", section);
        bag.put("InsDelGeneric_Index", new Integer(index));
        reportDefController.sendRequest(RequestID.addSectionRequest.value(), 0, ReportObjectAction.createRequest(RequestID.addSectionRequest, bag));
        sections.add(index, section);
    }

    /**
     * Removes every object from the area's sections.
     */
    void clearArea(IArea area)
        throws ReportSDKException
    {
        Sections sections = area.getSections();
        for(int i = 0; i < sections.size(); i++)
            reportDefController.getReportObjectController().removeAllObjects(sections.getSection(i));
    }

    /**
     * The group level of the section's area: 0 for the report and page areas and the details,
     * n + 1 for the header and footer of group n. A section in no area gives -1.
     */
    int getGroupLevel(ISection section)
    {
        Areas areas = reportDefController.getReportDefinition().getAreas();
        int count = areas.size();
        int offset = reportDefController.getAreaOffset(areas);
        int groups = (count - 2 * offset - 1) / 2;
        // a section is known by its name: callers may hold a copy, such as a new group's header
        ISection own = reportDefController.findSectionByName(section.getName());
        for(int i = 0; i < count; i++)
        {
            if(areas.getArea(i).getSections().indexOf(own) < 0)
                continue;
            if(i >= offset && i < offset + groups)
                return i - offset + 1;
            if(i > count - 1 - offset - groups && i <= count - 1 - offset)
                return (count - 1 - offset) - i + 1;
            return 0;
        }
        return -1;
    }

    void setSectionProperty(ISection section, String property, Integer value)
        throws ReportSDKException
    {
        setSectionPropertyChecked(section, property, value, true);
    }

    /**
     * Changes a property ("Height" or "Width") of the section on the server and in the client;
     * undoable changes are recorded for undo.
     */
    void setSectionPropertyChecked(ISection section, String property, Integer value, boolean undoable)
        throws ReportSDKException
    {
        SectionPropertyCommand command = new SectionPropertyCommand(section, property, value);
        command.setController(reportDefController);
        command.setUndoable(undoable);
        command.execute();
    }

    private static class SectionPropertyCommand extends ReportObjectAction
    {
        private final ISection section;
        private final String property;
        private final Integer newValue;
        private final Integer oldValue;

        SectionPropertyCommand(ISection section, String property, Integer value)
        {
            this.section = section;
            this.property = property;
            newValue = value;
            oldValue = new Integer(property.equals("Width") ? section.getWidth() : section.getHeight());
            doRequestID = RequestID.modifySectionRequest;
        }

        private void apply(Integer value)
            throws ReportSDKException
        {
            PropertyBag bag = new PropertyBag();
            bag.put("ModifyGeneric_HostName", section.getName());
            bag.put(property, value);
            send(doRequestID, bag);
            if(property.equals("Width"))
                section.setWidth(value.intValue());
            else
                section.setHeight(value.intValue());
        }

        void perform()
            throws ReportSDKException
        {
            apply(newValue);
        }

        public void undo()
            throws ReportSDKException
        {
            apply(oldValue);
        }
    }
}
