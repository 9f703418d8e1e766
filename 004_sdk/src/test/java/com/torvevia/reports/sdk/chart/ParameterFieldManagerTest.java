/*
 * Sends ParameterFieldManager the add, modify and remove requests that the client builds for a
 * string parameter named Region. It checks the engine's report definition after each step, and
 * once through a saved and reloaded file. A second test checks how a date is converted in a time
 * zone twelve hours ahead of the default. assertRegion holds the checks shared by the add and
 * modify steps.
 */
package com.torvevia.reports.sdk.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The add-parameter request the client sends, applied to a new report, saved, read back, changed and removed. */
public class ParameterFieldManagerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addedParameterIsInTheDocumentAndItsFile() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);

        // the field ParameterFieldController.add checks and AddParameterFieldOperation sends
        ParameterField field = new ParameterField();
        field.setName("Region");
        field.setType(FieldValueType.stringField);
        field.setDescription("Choose a region");
        field.setAllowCustomCurrentValues(true);
        // The one default value "North", with its description, is what assertRegion expects as
        // value 0.
        ParameterFieldDiscreteValue north = new ParameterFieldDiscreteValue();
        north.setValue("North");
        north.setDescription("Northern stores");
        field.getDefaultValues().add(north);
        AddObjectRequest request = new AddObjectRequest();
        request.setReqObject(field);
        request.setPosition(-1);

        // The manager is created fresh for each request and given null as the second argument.
        ParameterFieldManager.create(document).addParameter(request, null);
        assertRegion(document.getReportDefinition(), "Choose a region");

        String path = folder.newFile("parameter.rpt").getPath();
        assertTrue(document.saveToFile(path));
        ReportDocument loaded = ReportDocument.loadReport(path, OpenMode.READ_ONLY, false,
                DataSourceManagerFactory.create(), Locale.US);
        assertRegion(loaded.getReportDefinition(), "Choose a region");
        // a discrete parameter that needs no value comes back so
        ParameterFieldDefinition read = loaded.getReportDefinition().getFieldManager().findParameterField("Region");
        // Only the reloaded copy is checked for discreteness and required; its value type must
        // equal the live parameter's.
        assertTrue(read.isDiscrete());
        assertFalse(read.isRequired());
        assertEquals(document.getReportDefinition().getFieldManager().findParameterField("Region").getValueType(), read.getValueType());

        // ParameterFieldController.modify sends the changed clone
        ParameterField changed = (ParameterField) field.clone(true);
        changed.setDescription("Which region?");
        ModifyObjectRequest modify = new ModifyObjectRequest();
        modify.setReqObject(changed);
        ParameterFieldManager.create(document).modifyParameter(modify, null);
        assertRegion(document.getReportDefinition(), "Which region?");
        // the value range kind reaches the parameter: a discrete one changed to ranges only
        assertTrue(document.getReportDefinition().getFieldManager().findParameterField("Region").isDiscrete());
        // The request already holds this changed object, so setting the kind on it and sending the
        // same request again is enough.
        changed.setValueRangeKind(ParameterValueRangeKind.range);
        ParameterFieldManager.create(document).modifyParameter(modify, null);
        ParameterFieldDefinition ranged = document.getReportDefinition().getFieldManager().findParameterField("Region");
        assertTrue(ranged.isRange());
        assertFalse(ranged.isDiscrete());

        RemoveObjectRequest remove = new RemoveObjectRequest();
        // The removal carries the changed clone; afterwards the lookup by name gives null.
        remove.setReqObject(changed);
        ParameterFieldManager.create(document).removeParameter(remove, null);
        assertNull(document.getReportDefinition().getFieldManager().findParameterField("Region"));
    }

    @Test
    public void dateValueIsTakenInTheGivenTimeZone() throws Exception
    {
        // 14:00 here is 02:00 of the next day twelve hours further east
        Calendar here = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds that getInstance took from the
        // current time.
        here.clear();
        here.set(2024, Calendar.JANUARY, 15, 14, 0);
        // The default zone's offset at that instant plus twelve hours gives a fixed zone. With a
        // default of UTC+1, East is UTC+13, and 14:00 there is 13:00 UTC, which is 02:00 on the
        // 16th in East.
        TimeZone east = new SimpleTimeZone(TimeZone.getDefault().getOffset(here.getTimeInMillis()) + 12 * 3600 * 1000, "East");
        ParameterFieldDiscreteValue value = new ParameterFieldDiscreteValue();
        value.setValue(here.getTime());
        // fromYMD takes January as 1, while the Calendar call used its JANUARY constant; the
        // expected day is the 16th, not the 15th.
        assertEquals(DateValue.fromYMD(2024, 1, 16), ParameterFieldManager.convertValue(value, FieldValueType.dateField, east));
    }

    private static void assertRegion(ReportDefinition definition, String prompt)
    {
        ParameterFieldDefinition parameter = definition.getFieldManager().findParameterField("Region");
        // The base name is expected to be the set name with a question mark in front.
        assertEquals("?Region", parameter.getBaseName());
        assertEquals(11, parameter.getValueType().getTypeCode());
        assertEquals(prompt, parameter.getPromptText());
        assertEquals(1, parameter.getValueCount());
        // Compared through toString, so only the value's text matters, not its type.
        assertEquals("North", parameter.getValue(0).toString());
        assertEquals("Northern stores", parameter.getValueDescription(0));
        assertTrue(parameter.isAllowsCustomInputFlag());
    }
}
